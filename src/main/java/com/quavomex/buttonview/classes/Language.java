/*
 * Builds language filter choices from issue lists and maps a chosen language to the indexes of
 * matching issues. "All" is always the first choice. Local issues add no language of their own and
 * pass every filter.
 */
package com.quavomex.buttonview.classes;

import java.util.ArrayList;

public class Language {
    public String name;
    String code;
    public enum languagesEnum {ENGLISH, CATALAN, SPANISH, FRENCH, GERMAN, ALL}
    public static String ALL_LANGUAGE = "All";

    public Language(String name){
        this.name = name;
    }

    /**
     * Example: remote issues with lang en, es, en plus one LocalIssue give [All, en, es]. Names
     * keep the order they first appear in, and duplicates are dropped.
     */
    public static ArrayList<Language> getLanguages(ArrayList<Issue> issuesList){
        ArrayList<String> languagesName = new ArrayList<>();
        ArrayList<Language> languages = new ArrayList<>();
        languagesName.add(ALL_LANGUAGE);
        languages.add(new Language(ALL_LANGUAGE));
        for (Issue issue : issuesList) {
            if (!(issue instanceof LocalIssue) && !languagesName.contains(issue.lang)) {
                languagesName.add(issue.lang);
                languages.add(new Language(issue.lang));
            }
        }
        return languages;

    }

    public static boolean containsLanguage(String name, ArrayList<Language> languages) {
        for (Language language: languages){
            if (language.name.equals(name)) return true;
        }
        return false;
    }


    /**
     * Follows the same rule as getLanguages but returns only the names, so the two lists line up
     * index by index.
     */
    public static ArrayList<String> getLanguageNames(ArrayList<Issue> issuesList){
        ArrayList<String> languagesName = new ArrayList<>();
        languagesName.add(ALL_LANGUAGE);
        for (Issue issue : issuesList) {
            if (!(issue instanceof LocalIssue) && !languagesName.contains(issue.lang)) {
                languagesName.add(issue.lang);
            }
        }
        return languagesName;

    }

    /**
     * Returns positions in issuesList, not the issues themselves. Example: [LocalIssue, fr, en]
     * filtered by "en" gives [0, 2]; "All" gives every index.
     */
    public ArrayList<Integer> filterByLanguage(ArrayList<Issue> issuesList){
        ArrayList<Integer> filteredIndex = new ArrayList<>();

        if (this.name.equals(ALL_LANGUAGE)) {
            for (int i = 0; i<issuesList.size(); i++){
                filteredIndex.add(i);
            }
        } else {
            int i = 0;
            for (Issue issue : issuesList){
                if (issue instanceof LocalIssue) filteredIndex.add(i);
                else if (issue.lang.equals(this.name)) filteredIndex.add(i);
                i++;
            }
        }

        return filteredIndex;
    }
}
