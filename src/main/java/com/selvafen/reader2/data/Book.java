/*
 * Wraps a native handle to one textbook file and exposes its pages, the current two-page spread
 * and the tappable nodes on it. setBook opens the file through init and passes this object to
 * parseBookInfo. Fields such as title, type, pageNum and pages are never assigned in Java, so they
 * take their values from that call. setCurrPage must follow a successful setBook: it picks the
 * spread, asks native code for each page's nodes and records where the right page's nodes begin.
 * Image, file and directory reads go through the same handle, and release frees it.
 */
package com.selvafen.reader2.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Book {
    static{
        // Every native method below depends on this library being loaded when the class is first
        // used.
        System.loadLibrary("Reader");
    }

    public static final int BOOK_TYPE_ENGLISH=0;
    public static final int BOOK_TYPE_ENGLISHEXERCISE=1;
    public static final int BOOK_TYPE_CHINESE=2;
    public static final int BOOK_TYPE_CHINESEEXERCISE=3;
    public static final int BOOK_TYPE_MATH=4;
    public static final int BOOK_TYPE_MATHEXERCISE=5;
    public static final int BOOK_TYPE_WENTONG=6;

    /**
     * Native handle returned by init; 0 means no book is open, and the public read wrappers then
     * return -1 or null.
     */
    private long readerData;
    private String filename;
    private int type;//课本类型
    private String title;//课本名称
    private int voiceAddr;//文件头指向语音偏移
    private int voiceLen;//文件头语音长度
    private int pageNum;//总页数
    private int valuePage;//价值页
    private int index;//当前页数,0基
    private int wordStartPage;//开始单词练习的页数

    private DirectoryInfo directoryInfo;//课本目录信息

    private int leftNodeIndex;
    private Page leftPage;
    private int rightNodeIndex;
    private Page rightPage;
    private List<Node> nodes;
    private Page[] pages;
    private boolean hasNormalNode;//表示当前页是否有普通节点
    private int[] classPages;
    private int startNode;//表示无须点读的开始节点

    /**
     * 是否中文模式，用来指定文件中有中英文时在翻页时应该使用哪种模式
     */
    private boolean isChineseMode=false;

    private native long init(String path);
    private native void destory(long data);

    /**
     * 读取文件信息，包括所有页信息，
     * @param bookData 调用init返回的数据
     * @return 0:成功
     *      其它值：失败
     */
    private native int parseBookInfo(long bookData,Book bean);

    /**
     * 读取文件目录信息，包括课本内容及单词词语索引
     * @param bookData 调用init返回的数据
     * @param directoryInfo 保存目录信息
     * @return 0:成功
     *      其它值：失败
     */
    private native int parseBookDirectoryInfo(long bookData,DirectoryInfo directoryInfo);

    private native byte[] readBookImage(long data);
    private native byte[] readPageImage(long data,int curPage);

    /**
     * 分析单页的节点信息
     * @param bookData 调用init返回的数据
     * @param pages 需要读取的页码
     */
    private native Node[] parsePageNode(long bookData,int pages);
    private native int readFile(long data,byte[] buf,int offset,int len);

    public Book(){}

    public Book(String filename){
        setBook(filename);
    }

    /**
     * 释放课本资源（关闭文件和清理内存），只有在不需要继续调用Book的时候才调用
     */
    public void release(){
        destory(readerData);
        // Zeroing the handle makes the read wrappers stop calling native code until the next
        // setBook.
        readerData=0;
    }

    /**
     * 设置课本，如果传入的文件名和当前的文件名不一致，则读取文件，
     * 如果文件名相同，则不做任何处理
     * @param filename 文件名
     * 如果读取错误，抛出RuntimeException异常
     */
    public void setBook(String filename){
        if(filename==null){
            throw new RuntimeException("没有课本文件");
        }
        // The same filename is a no-op. A new name releases the previous handle first.
        if(!filename.equals(this.filename)){
            release();
            // The new filename is stored only after init and parseBookInfo both succeed.
            readerData=init(filename);
            if(readerData!=0){
                int result=parseBookInfo(readerData,this);
                if(result!=0){
                    release();
                    throw new RuntimeException("读取课本文件["+filename+"]错误");
                }
                setFilename(filename);
            }else{
                throw new RuntimeException("读取课本文件["+filename+"]错误");
            }
        }
    }

    /**
     * 设置当前要显示的页，如果index大于最大页数时，使用最大页，如果小于0时使用0
     * @param index 页号
     */
    public void setCurrPage(int index){
        // With 10 pages, 12 becomes 9 and -3 becomes 0; at least one page is needed for
        // pages[index] to exist.
        index=this.index=Math.min(Math.max(index,0),pageNum-1);

        leftPage=null;
        rightPage=null;
        leftNodeIndex=0;
        rightNodeIndex=0;
        Page pg=pages[index];
        // A spread pairs a left page with the right page after it, or a right page with the left
        // page before it; for left page 4 and right page 5, index 4 or 5 yields the same spread.
        if(pg.isLeft()){
            leftPage=pg;
            if(index<pageNum-1&&!pages[index+1].isLeft()){
                rightPage=pages[index+1];
            }
        }else{
            rightPage=pg;
            if(index>0&&pages[index-1].isLeft()){
                leftPage=pages[index-1];
            }
        }

        // Left-page nodes come first, so leftNodeIndex stays 0 and rightNodeIndex equals the left
        // page's node count; for example, 3 left nodes put the first right node at 3.
        nodes=new ArrayList<>();
        if(leftPage!=null){
            leftNodeIndex=nodes.size();
            Node[] pageNodes=parsePageNode(readerData,leftPage.getCurrPage());
            nodes.addAll(Arrays.asList(pageNodes));
        }
        if(rightPage!=null){
            rightNodeIndex=nodes.size();
            Node[] pageNodes=parsePageNode(readerData,rightPage.getCurrPage());
            for(Node node:pageNodes){
                node.setRightPage(true);
                // Right-page nodes are shifted by the left page's width so that contains() can
                // test spread-wide x coordinates.
                node.setOffset(leftPage!=null?leftPage.getWidth():0);
            }
            nodes.addAll(Arrays.asList(pageNodes));
        }
        // When the requested page is the right one, startNode skips the left page's nodes.
        if(pg.isLeft()){
            startNode=0;
        }else{
            startNode=rightNodeIndex;
        }
        // Set when any node on the spread has a voice and lacks the hide flag.
        hasNormalNode=false;
        for(Node node:nodes){
            if(node.isNormalNode()){
                hasNormalNode=true;
                break;
            }
        }
    }

    public void setFilename(String filename){
        this.filename=filename;
    }

    public String getFilename(){
        return filename;
    }

    /**
     * 获取课本的名称
     * @return 课本名称
     */
    public String getTitle(){
        return title;
    }

    /**
     * 获取课本的价值页的页脚码
     * @return 页脚码
     */
    public int getValuePage(){
        return valuePage;
    }

    /**
     * 获取课本的总页数
     * @return 页数
     */
    public int getPageNum(){
        return pageNum;
    }

    /**
     * 获取课本的引导语音的文件偏移
     * @return 文件偏移
     */
    public int getVoiceAddr(){
        return voiceAddr;
    }

    /**
     * 获取课本的引导语音的长度
     * @return 文件长度
     */
    public int getVoiceLen(){
        return voiceLen;
    }

    /**
     * 获取课本的种类
     * @return 课本种类
     * @see #BOOK_TYPE_MATH
     * @see #BOOK_TYPE_CHINESE
     * @see #BOOK_TYPE_ENGLISH
     * @see #BOOK_TYPE_ENGLISHEXERCISE
     * @see #BOOK_TYPE_CHINESEEXERCISE
     */
    public int getType(){
        return type;
    }

    /**
     * 获取课本当前显示的页码
     * @return 页码,0基
     */
    public int getCurrPage(){
        return index;
    }

    /**
     * 获取课本开始单词练习的页码
     * @return 页码
     */
    public int getWordStartPage(){
        return wordStartPage;
    }

    /**
     * 获取课本的课程目录信息，当调用这个函数时才从文件读取和解析课本目录
     * @return 课程目录
     */
    public DirectoryInfo getDirectoryInfo(){
        if(directoryInfo==null){
            directoryInfo=new DirectoryInfo();
            parseBookDirectoryInfo(readerData,directoryInfo);
        }
        return directoryInfo;
    }

    public Page getLeftPage(){
        return leftPage;
    }

    public Page getRightPage(){
        return rightPage;
    }

    public byte[] getLeftPageImage(){
        // Null when the spread has no left page; the page number passed is the Page's own
        // currPage.
        return leftPage!=null?readPageImage(readerData,leftPage.getCurrPage()):null;
    }

    public byte[] getRightPageImage(){
        return rightPage!=null?readPageImage(readerData,rightPage.getCurrPage()):null;
    }

    public int[] getClassPages(){
        return classPages;
    }

    public int getLeftNodeIndex(){
        return leftNodeIndex;
    }

    public int getRightNodeIndex(){
        return rightNodeIndex;
    }

    public List<Node> getNodes(){
        return nodes;
    }

    public Page[] getPages(){
        return pages;
    }

    public boolean isHasNormalNode(){
        return hasNormalNode;
    }

    public int getStartNode(){
        return startNode;
    }

    public void setStartNode(int startNode){
        this.startNode=startNode;
    }

    public int readFile(byte[] buf,int offset,int len){
        return readerData!=0?readFile(readerData,buf,offset,len):-1;
    }

    public byte[] readPageImage(int page){
        return readerData!=0?readPageImage(readerData,page):null;
    }

    public byte[] readBookImage(){
        return readerData!=0?readBookImage(readerData):null;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The handle is destroyed before the shallow copy, so neither the original nor the clone
        // keeps an open book afterwards.
        if(readerData!=0){
            destory(readerData);
            readerData=0;
        }
        return super.clone();
    }

    public boolean isChineseMode(){
        // The stored mode only counts when some node on the spread has an English voice;
        // otherwise, or before any page is set, Chinese mode is reported.
        if(nodes!=null){
            for(Node node:nodes){
                if(node.getEnglishVoiceLen()>0){
                    return isChineseMode;
                }
            }
            return true;
        }else{
            return true;
        }
    }

    public void setChineseMode(boolean isChineseMode){
        this.isChineseMode=isChineseMode;
    }
}
