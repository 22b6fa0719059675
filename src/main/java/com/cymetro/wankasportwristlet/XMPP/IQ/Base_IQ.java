/*
 * Provides a Smack IQ base that keeps its payload as a dom4j "query" element. Subclasses call
 * setXmlns once to give the element and the packet their namespace, fill child elements through
 * setElementValue, and override getChildElementXML to serialize queryElement, because the base
 * version returns null. encodeBase64File turns a file into text for such a child element.
 */
package com.cymetro.wankasportwristlet.XMPP.IQ;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.jivesoftware.smack.packet.IQ;

public class Base_IQ extends IQ {
    protected String xmlns;

    public static final String ROOT_ELEMENT = "query";

    public static final String ELEMENT_RESPONSE = "response";

    /**
     * Initialized before the constructor body runs, so the constructor can already use it.
     */
    protected DocumentFactory docFactory = DocumentFactory.getInstance();

    protected Element queryElement;

    public Base_IQ(){
        queryElement = docFactory.createElement(ROOT_ELEMENT);
    }

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
        // Declares xmlns as the default namespace with an empty prefix, so it appears as an xmlns
        // attribute when the element is serialized.
        queryElement.addNamespace("", xmlns);
        setDefaultXmlns(xmlns);
    }

    @Override
    public String getXmlns() {
        return xmlns;
    }


    public Element createElement(String name){
        return docFactory.createElement(name);
    }

    /**
     * A null value removes the existing child. Any other value creates the child on first use or
     * replaces its text, so each name appears at most once and new names are appended in call
     * order.
     */
    protected void setElementValue(String name, String value){
        Element el = queryElement.element(name);
        if(value == null){
            if(el != null){
                queryElement.remove(el);
            }
            return;
        }
        if(el == null){
            el = queryElement.addElement(name);
        }
        el.setText(value);
    }

    /**
     * xmlns must have been set through setXmlns first; otherwise this throws NullPointerException.
     */
    public boolean equalNameSpace(IQ iq){
        return this.xmlns.equals(iq.getXmlns());
    }

    @Override
    public CharSequence getChildElementXML() {
        return null;
    }

    public String encodeBase64File(String path) throws Exception{
        File file=new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int)file.length()];
        inputFile.read(buffer);
        inputFile.close();
        // Base64.DEFAULT inserts line breaks into long output.
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }
}
