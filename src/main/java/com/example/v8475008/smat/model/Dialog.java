/*
 * Pairs a code with its text as mutable strings, both null until their setters run.
 */
package com.example.v8475008.smat.model;

public class Dialog {

    String Code;

    public void setCode(String code) { this.Code=code; }

    public String getCode(){ return this.Code; }

    String Text;

    public void setText(String text) { this.Text=text; }

    public String getText(){ return this.Text; }

}
