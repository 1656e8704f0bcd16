/*
 * Holds one tappable region of a book page: its rectangle, style flags, answer and node ids, and
 * up to two voice ranges with matching texts. Only rightPage and offset have setters, which
 * Book.setCurrPage uses to mark right-page nodes and shift them by the left page's width; the
 * other fields get their values when Book's native parsePageNode builds the array.
 */
package com.selvafen.reader2.data;

public class Node {
    /**
     * Each style is a single bit, so classFlag can combine several and is tested with &; for
     * example, 0x201 means study plus hide.
     */
    public static final int NODE_STYLE_STUDY=0x01;
    public static final int NODE_STYLE_CHOICE=0x02;
    public static final int NODE_STYLE_LISTEN=0x1000;
    public static final int NODE_STYLE_WRITE=0x04;
    public static final int NODE_STYLE_YESNO=0x10;
    public static final int NODE_STYLE_HIDE=0x200;
    public static final int NODE_STYLE_SONG=0x400;
    public static final int NODE_STYLE_LESSON=0x800;
    public static final int NODE_STYLE_EXERCISE=0x2000;
    public static final int NODE_STYLE_PAGE=0x4000;
    public static final int NODE_STYLE_SPELLREAD=0x8000;
    public static final int NODE_STYLE_NEWWORD=0x20000;
    public static final int NODE_STYLE_WRITERED=0x40000;
    public static final int NODE_STYLE_AUTHOR=0x80000;
    public static final int NODE_STYLE_FANGWEN=0x200000;
    public static final int NODE_STYLE_KEKELIAN=0x400000;

    private int left;
    private int top;
    private int right;
    private int bottom;
    private int classFlag;//节点的类型
    private int answer;
    private int parentNodeID;
    private int nodeID;
    private int englishVoiceLen;//如果有两个语音，第一个为英文语音
    private int englishVoiceAddr;
    private int chineseVoiceLen;
    private int chineseVoiceAddr;
    private String englishText;//英文文本
    private String chineseText;//中文文本

    private boolean rightPage=false;
    /**
     * Added to left and right in contains; stays 0 for left-page nodes.
     */
    private int offset=0;

    public int getLeft(){
        return left;
    }

    public int getTop(){
        return top;
    }

    public int getRight(){
        return right;
    }

    public int getBottom(){
        return bottom;
    }

    public int getNodeID(){
        return nodeID;
    }

    public int getParentNodeID(){
        return parentNodeID;
    }

    public int getAnswer(){
        return answer;
    }

    public int getClassFlag(){
        return classFlag;
    }

    public String getEnglishText(){
        return englishText;
    }

    public String getChineseText(){
        return chineseText;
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

    public int getChineseVoiceLen(){
        return chineseVoiceLen;
    }

    public boolean isRightPage(){
        return rightPage;
    }

    public void setRightPage(boolean rightPage){
        this.rightPage=rightPage;
    }

    public int getOffset(){
        return offset;
    }

    public void setOffset(int offset){
        this.offset=offset;
    }

    public boolean isNormalNode(){
        // A node is normal when it has any voice and the hide bit is clear; for example,
        // englishVoiceLen 500 with classFlag 0x01 is normal, but with 0x201 it is not.
        return (englishVoiceLen!=0||chineseVoiceLen!=0)&&(classFlag&Node.NODE_STYLE_HIDE)==0;
    }

    /**
     * 判断给定的点是否在本节点的范围内
     * @param px 点的X坐标
     * @param py 点的Y坐标
     * @return true:是，false：否
     */
    public boolean contains(int px,int py){
        // Edges are inclusive and only x is shifted: left 10, right 50 and offset 300 accept px
        // from 310 to 350.
        return left+offset<=px&&right+offset>=px&&top<=py&&bottom>=py;
    }
}
