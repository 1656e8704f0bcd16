package com.selvafen.reader2.data;

/**
 * A book's directory, filled by Book's native parseBookDirectoryInfo: titles[i] is the lesson
 * that starts at pages[i].
 */
public class DirectoryInfo {
    private int num;
    private String[] titles;
    private int[] pages;

    public int getNum(){
        return num;
    }

    /**
     * The getters hand out the arrays themselves, so a caller's changes show here too.
     */
    public String[] getTitles(){
        return titles;
    }

    public int[] getPages(){
        return pages;
    }
}
