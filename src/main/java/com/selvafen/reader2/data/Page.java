/*
 * Describes one page of a book file: its number, text, voices, node count, size and side. Only
 * currPage has a setter, so the other fields get their values when Book's native parse builds the
 * pages, and isLeft treats any stored value other than 1 as a right page.
 */
package com.selvafen.reader2.data;

//page记录了一页里有几个节点，节点的页码及页的语言语音。
public class Page {
    private int currPage;//当前页
    private String text;//当前页的课文内容
    private int englishVoiceAddr;
    private int englishVoiceLen;
    private int chineseVoiceAddr;
    private int chineseVoiceLen;
    private int nodeNum;//该页有几个节点
    private int currClass;//该页节点的类型
    private int isLeft;//1:左页
    /**
     * Book.setCurrPage uses a left page's width as the x offset for the right page's nodes.
     */
    private int width;
    private int heigh;

    public void setCurrPage(int currPage){
        this.currPage=currPage;
    }

    /**
     * This is the page number Book passes to parsePageNode and readPageImage.
     */
    public int getCurrPage(){
        return currPage;
    }

    public String getText(){
        return text;
    }

    public int getEnglishVoiceAddr(){
        return englishVoiceAddr;
    }

    public int getEnglishVoiceLen(){
        return englishVoiceLen;
    }

    public int getChineseVoiceAddr(){
        return chineseVoiceAddr;
    }

    public int getCurrClass(){
        return currClass;
    }

    public int getChineseVoiceLen(){
        return chineseVoiceLen;
    }

    public int getNodeNum(){
        return nodeNum;
    }

    public int getWidth(){
        return width;
    }

    public int getHeigh(){
        return heigh;
    }

    public boolean isLeft(){
        return isLeft==1;
    }
}
