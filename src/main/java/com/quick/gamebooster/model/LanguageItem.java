/*
 * Pair of a language's display name and its short name, both fixed by the constructor; getters
 * expose them and there are no setters.
 */
package com.quick.gamebooster.model;

public class LanguageItem {

    private String languageName;

    private String shortName;

    public LanguageItem(String languageName,String shortName){
        this.languageName=languageName;
        this.shortName = shortName;
    }

    public String getLanguageName(){
        return languageName;
    }

    public String getShortName(){
        return shortName;
    }


}
