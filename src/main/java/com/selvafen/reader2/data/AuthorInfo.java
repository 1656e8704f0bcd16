/*
 * Loads a per-author index from a fixed-size binary file in the app's external cache directory and
 * serves each author's text and voice clip by name. The constructor reads a 64-byte header of
 * little-endian ints, then three offset tables and a GBK name blob. The author map built from them
 * is the state every other method checks. getAuthorIndex turns a name into a position, which
 * getAuthorInfo and playAuthorInfo use to find a byte range in the same file.
 */
package com.selvafen.reader2.data;

import android.content.Context;
import android.content.res.AssetManager;

import com.selvafen.reader2.voice.VoiceList;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class AuthorInfo {
    public static final String FILENAME="AuthorInfo.bin";
    public static final String URL="http://www.reader.example/download/点读机/"+FILENAME;
    /**
     * The file must be exactly this many bytes; any other length makes the constructor fail and
     * leave the author map empty.
     */
    public static final int FILELENGTH=83045100;
    /**
     * Stays null until newInstance runs, so instance() returns null before that.
     */
    private static AuthorInfo authorInfo=null;

    private HashMap<String,Integer> authors;
    private int infoData;
    private int voiceData;
    private int[] infoIndexs;
    private int[] voiceIndexs;
    private AssetManager manager;
    private Context context;

    /**
     * Builds the instance once, and again while the last one holds no authors (its file was
     * refused or unreadable); a later call with another Context keeps the first good one.
     */
    public static void newInstance(Context context){
        if(authorInfo==null||authorInfo.authors.isEmpty()){
            authorInfo=new AuthorInfo(context);
        }
    }

    public static AuthorInfo instance(){
        return authorInfo;
    }

    /**
     * Reads four bytes as a little-endian int, and masking each shifted byte keeps sign extension
     * out; for example, bytes 0x10,0x02,0x00,0x00 give 0x0210 = 528.
     */
    private int byteArrayToInt(byte[] bytes, int start){
        return (bytes[start] & 0xFF) | (bytes[start + 1] << 8 & 0xFF00) | (bytes[start + 2] << 16 & 0xFF0000)
                | (bytes[start + 3] << 24 & 0xFF000000);
    }

    private AuthorInfo(Context context){
        this.context=context;
        RandomAccessFile file=null;
        try{
            authors=new HashMap<>();
            String bookPath=context.getExternalCacheDir().getAbsolutePath()+"/"+FILENAME;
            file=new RandomAccessFile(bookPath,"r");
            if(file.length()!=FILELENGTH){
                throw new RuntimeException("文件错误");
            }
            byte[] indexs=new byte[64];
            file.read(indexs);
            // Header ints 9 to 15 hold the author count and the positions of the name offsets,
            // names, info offsets, info data, voice offsets and voice data.
            int authorNum=byteArrayToInt(indexs,4*9);
            // Each offset table has authorNum+1 entries, so entries i and i+1 bound item i; this
            // buffer is reused for all three tables.
            byte[] bytes=new byte[(authorNum+1)*4];
            int authorIndex=byteArrayToInt(indexs,4*10);
            file.seek(authorIndex);
            file.read(bytes);
            int authorNames=byteArrayToInt(indexs,4*11);
            byte[] names=new byte[byteArrayToInt(bytes,authorNum*4)-byteArrayToInt(bytes,0)];
            file.seek(authorNames);
            file.read(names);
            authors=new HashMap<>(authorNum);
            for(int i=0;i<authorNum;i++){
                int start=byteArrayToInt(bytes,i*4);
                int end=byteArrayToInt(bytes,(i+1)*4);
                // A repeated name keeps the last index put for it.
                String author=new String(names,start,end-start,"gbk");
                authors.put(author,i);
            }
            int infoIndex=byteArrayToInt(indexs,4*12);
            file.seek(infoIndex);
            file.read(bytes);
            infoIndexs=new int[authorNum+1];
            for(int i=0;i<=authorNum;i++){
                infoIndexs[i]=byteArrayToInt(bytes,i*4);
            }
            infoData=byteArrayToInt(indexs,4*13);
            int voiceIndex=byteArrayToInt(indexs,4*14);
            file.seek(voiceIndex);
            file.read(bytes);
            voiceIndexs=new int[authorNum+1];
            for(int i=0;i<=authorNum;i++){
                voiceIndexs[i]=byteArrayToInt(bytes,i*4);
            }
            voiceData=byteArrayToInt(indexs,4*15);
        }catch (Exception e){
            e.printStackTrace();
            // Any failure leaves the map empty, which makes every lookup miss and lets newInstance
            // try again.
            authors.clear();
        }finally {
            if(file!=null){
                try{
                    file.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    public int getAuthorIndex(String author){
        Integer index=authors.get(author);
        if(index!=null){
            return index;
        }else{
            return -1;
        }
    }

    public String getAuthorInfo(int authorIndex){
        String info=null;
        RandomAccessFile file=null;
        // Bounding by the map size also covers a failed load, where the index arrays may never
        // have been set.
        if(authorIndex>=0&&authorIndex<authors.size()){
            try{
                int infoDataIndex=infoData+infoIndexs[authorIndex];
                // For example, offsets 120 and 180 for index 3 give 60 bytes read from
                // infoData+120.
                int infoDataSize=infoIndexs[authorIndex+1]-infoIndexs[authorIndex];
                byte[] bytes=new byte[infoDataSize];
                String bookPath=context.getExternalCacheDir().getAbsolutePath()+"/"+FILENAME;
                file=new RandomAccessFile(bookPath,"r");
                file.seek(infoDataIndex);
                file.read(bytes);
                info=new String(bytes,"gbk");
            }catch (Exception e){
                //读取失败时返回null
            }finally {
                if(file!=null){
                    try{
                        file.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return info;
    }

    public void playAuthorInfo(int authorIndex){
        if(authorIndex>=0&&authorIndex<authors.size()){
            int voiceDataIndex=voiceData+voiceIndexs[authorIndex];
            int voiceDataSize=voiceIndexs[authorIndex+1]-voiceIndexs[authorIndex];
            String bookPath=context.getExternalCacheDir().getAbsolutePath()+"/"+FILENAME;
            // The clip is not read here; only its file path, start and length are queued.
            VoiceList.addFileVoice(bookPath,voiceDataIndex,voiceDataSize);
        }
    }
}
