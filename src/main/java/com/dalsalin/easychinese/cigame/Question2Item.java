/*
 * Holds one quiz entry: a word, its phonetics, and the encoded bytes of its picture and voice
 * clip. Custom serialization writes the four data fields in a fixed order and reads them back in
 * that order. The answered flag is never written to the stream.
 */
package com.dalsalin.easychinese.cigame;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Question2Item implements Serializable {

    private static final long serialVersionUID = -1029239247095218289L;
    public String name;
    public String phonetics;
    public byte[] image;
    public byte[] voice;
    
    public Question2Item(String name_) {
        name = name_;
    }
    
    /**
     * Writes the fields in the order that readObject reads them.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeObject(name);
        out.writeObject(phonetics);
        out.writeObject(image);
        out.writeObject(voice);
    }
    
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        name = (String) in.readObject();
        phonetics = (String) in.readObject();
        image = (byte[]) in.readObject();
        voice = (byte[]) in.readObject();
        // Every item read from the stream starts unanswered, so each loaded question list begins
        // with all groups available.
        _answered = false;
    }

    boolean _answered; // Whether it has been shown to user or not
    
    public final boolean isAnswered() {
        return _answered;
    }

    public final void setAnswered(boolean answered) {
        this._answered = answered;
    }

}
