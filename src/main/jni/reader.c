/*
 * libReader: reads the reader's book files (.hpd school books, .hpq preschool books) for
 * com.selvafen.reader2.data.Book.
 *
 * Book file format. Every integer is a little-endian 32-bit signed int. A "string" is an int
 * byte length followed by that many UTF-8 bytes (no terminator). A "range" is two ints, an
 * absolute file offset and a length in bytes; a length of 0 means there is none. Images are
 * PNG files and voices MP3 clips, stored anywhere in the file and found only through ranges.
 *
 *   magic          4 bytes "HPBK"
 *   version        int, 1
 *   type           int, Book.BOOK_TYPE_*
 *   title          string
 *   guide voice    range
 *   cover image    range
 *   page count     int
 *   value page     int
 *   word start     int, the page where word practice starts
 *   class pages    int count, then that many ints
 *   directory      int count, then per lesson: title string, page int
 *   pages          page count times:
 *     page number    int, equal to the page's index
 *     text           string
 *     English voice  range
 *     Chinese voice  range
 *     class          int, the lesson the page belongs to
 *     left           int, 1 for a left page
 *     width, height  ints, the page image's size in pixels
 *     image          range
 *     node count     int, then per node:
 *       left, top, right, bottom   ints, in page image pixels
 *       class flag, answer, parent node id, node id   ints
 *       English voice, Chinese voice   ranges
 *       English text, Chinese text     strings
 */
#include <jni.h>
#include <fcntl.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define MAX_COUNT 100000
#define MAX_STRING (1 << 20)

typedef struct {
    int32_t addr;
    int32_t len;
} Range;

typedef struct {
    int32_t rect[4];
    int32_t classFlag, answer, parentNodeID, nodeID;
    Range english, chinese;
    char *englishText, *chineseText;
} NodeData;

typedef struct {
    int32_t currPage;
    char *text;
    Range english, chinese;
    int32_t currClass, isLeft, width, height;
    Range image;
    int32_t nodeNum;
    NodeData *nodes;
} PageData;

typedef struct {
    int fd;
    off_t size;
    off_t pos;
    int failed;
    int32_t type;
    char *title;
    Range voice, cover;
    int32_t pageNum, valuePage, wordStartPage;
    int32_t classPageNum;
    int32_t *classPages;
    int32_t dirNum;
    char **dirTitles;
    int32_t *dirPages;
    PageData *pages;
} BookData;

static int32_t readInt(BookData *b) {
    unsigned char v[4];
    if (b->failed || pread(b->fd, v, 4, b->pos) != 4) {
        b->failed = 1;
        return 0;
    }
    b->pos += 4;
    return (int32_t) ((uint32_t) v[0] | (uint32_t) v[1] << 8 | (uint32_t) v[2] << 16 | (uint32_t) v[3] << 24);
}

static int32_t readCount(BookData *b) {
    int32_t n = readInt(b);
    if (n < 0 || n > MAX_COUNT) {
        b->failed = 1;
        return 0;
    }
    return n;
}

static char *readString(BookData *b) {
    int32_t len = readInt(b);
    char *s;
    if (b->failed || len < 0 || len > MAX_STRING || b->pos + len > b->size) {
        b->failed = 1;
        return NULL;
    }
    s = malloc(len + 1);
    if (s == NULL || pread(b->fd, s, len, b->pos) != len) {
        free(s);
        b->failed = 1;
        return NULL;
    }
    s[len] = 0;
    b->pos += len;
    return s;
}

static Range readRange(BookData *b) {
    Range r;
    r.addr = readInt(b);
    r.len = readInt(b);
    if (r.addr < 0 || r.len < 0 || (off_t) r.addr + r.len > b->size) {
        b->failed = 1;
    }
    return r;
}

static void freeBook(BookData *b) {
    int32_t i, j;
    if (b->pages != NULL) {
        for (i = 0; i < b->pageNum; i++) {
            PageData *p = &b->pages[i];
            if (p->nodes != NULL) {
                for (j = 0; j < p->nodeNum; j++) {
                    free(p->nodes[j].englishText);
                    free(p->nodes[j].chineseText);
                }
            }
            free(p->nodes);
            free(p->text);
        }
    }
    if (b->dirTitles != NULL) {
        for (i = 0; i < b->dirNum; i++) {
            free(b->dirTitles[i]);
        }
    }
    free(b->dirTitles);
    free(b->dirPages);
    free(b->classPages);
    free(b->pages);
    free(b->title);
    close(b->fd);
    free(b);
}

static int parse(BookData *b) {
    char magic[4];
    int32_t i, j;
    if (pread(b->fd, magic, 4, 0) != 4 || memcmp(magic, "HPBK", 4) != 0) {
        return -1;
    }
    b->pos = 4;
    if (readInt(b) != 1) {
        return -1;
    }
    b->type = readInt(b);
    b->title = readString(b);
    b->voice = readRange(b);
    b->cover = readRange(b);
    b->pageNum = readCount(b);
    b->valuePage = readInt(b);
    b->wordStartPage = readInt(b);
    b->classPageNum = readCount(b);
    b->classPages = calloc(b->classPageNum + 1, sizeof(int32_t));
    for (i = 0; i < b->classPageNum && !b->failed; i++) {
        b->classPages[i] = readInt(b);
    }
    b->dirNum = readCount(b);
    b->dirTitles = calloc(b->dirNum + 1, sizeof(char *));
    b->dirPages = calloc(b->dirNum + 1, sizeof(int32_t));
    for (i = 0; i < b->dirNum && !b->failed; i++) {
        b->dirTitles[i] = readString(b);
        b->dirPages[i] = readInt(b);
    }
    if (b->failed || b->pageNum == 0) {
        return -1;
    }
    b->pages = calloc(b->pageNum, sizeof(PageData));
    for (i = 0; i < b->pageNum && !b->failed; i++) {
        PageData *p = &b->pages[i];
        p->currPage = readInt(b);
        p->text = readString(b);
        p->english = readRange(b);
        p->chinese = readRange(b);
        p->currClass = readInt(b);
        p->isLeft = readInt(b);
        p->width = readInt(b);
        p->height = readInt(b);
        p->image = readRange(b);
        p->nodeNum = readCount(b);
        if (b->failed || p->currPage != i) {
            return -1;
        }
        p->nodes = calloc(p->nodeNum + 1, sizeof(NodeData));
        for (j = 0; j < p->nodeNum && !b->failed; j++) {
            NodeData *n = &p->nodes[j];
            n->rect[0] = readInt(b);
            n->rect[1] = readInt(b);
            n->rect[2] = readInt(b);
            n->rect[3] = readInt(b);
            n->classFlag = readInt(b);
            n->answer = readInt(b);
            n->parentNodeID = readInt(b);
            n->nodeID = readInt(b);
            n->english = readRange(b);
            n->chinese = readRange(b);
            n->englishText = readString(b);
            n->chineseText = readString(b);
        }
    }
    return b->failed ? -1 : 0;
}

static void setInt(JNIEnv *env, jobject obj, const char *name, jint value) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"), value);
    (*env)->DeleteLocalRef(env, cls);
}

static void setObject(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject value) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, sig), value);
    (*env)->DeleteLocalRef(env, cls);
}

static void setString(JNIEnv *env, jobject obj, const char *name, const char *value) {
    jstring s = (*env)->NewStringUTF(env, value);
    setObject(env, obj, name, "Ljava/lang/String;", s);
    (*env)->DeleteLocalRef(env, s);
}

static jintArray newIntArray(JNIEnv *env, const int32_t *values, jsize n) {
    jintArray array = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, array, 0, n, (const jint *) values);
    return array;
}

static jobject newObject(JNIEnv *env, jclass cls) {
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static jbyteArray readRangeBytes(JNIEnv *env, BookData *b, Range r) {
    jbyteArray array;
    jbyte *bytes;
    if (r.len <= 0) {
        return NULL;
    }
    bytes = malloc(r.len);
    if (bytes == NULL || pread(b->fd, bytes, r.len, r.addr) != r.len) {
        free(bytes);
        return NULL;
    }
    array = (*env)->NewByteArray(env, r.len);
    (*env)->SetByteArrayRegion(env, array, 0, r.len, bytes);
    free(bytes);
    return array;
}

JNIEXPORT jlong JNICALL Java_com_selvafen_reader2_data_Book_init(JNIEnv *env, jobject thiz, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    struct stat st;
    BookData *b;
    int fd = open(name, O_RDONLY);
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (fd < 0) {
        return 0;
    }
    b = calloc(1, sizeof(BookData));
    b->fd = fd;
    b->size = fstat(fd, &st) == 0 ? st.st_size : 0;
    if (parse(b) != 0) {
        freeBook(b);
        return 0;
    }
    return (jlong) (intptr_t) b;
}

JNIEXPORT void JNICALL Java_com_selvafen_reader2_data_Book_destory(JNIEnv *env, jobject thiz, jlong data) {
    if (data != 0) {
        freeBook((BookData *) (intptr_t) data);
    }
}

JNIEXPORT jint JNICALL Java_com_selvafen_reader2_data_Book_parseBookInfo(JNIEnv *env, jobject thiz, jlong data, jobject book) {
    BookData *b = (BookData *) (intptr_t) data;
    jclass pageClass;
    jobjectArray pages;
    jintArray classPages;
    int32_t i;
    if (b == NULL) {
        return -1;
    }
    setInt(env, book, "type", b->type);
    setString(env, book, "title", b->title);
    setInt(env, book, "voiceAddr", b->voice.addr);
    setInt(env, book, "voiceLen", b->voice.len);
    setInt(env, book, "pageNum", b->pageNum);
    setInt(env, book, "valuePage", b->valuePage);
    setInt(env, book, "wordStartPage", b->wordStartPage);
    pageClass = (*env)->FindClass(env, "com/selvafen/reader2/data/Page");
    pages = (*env)->NewObjectArray(env, b->pageNum, pageClass, NULL);
    for (i = 0; i < b->pageNum; i++) {
        PageData *p = &b->pages[i];
        jobject page = newObject(env, pageClass);
        setInt(env, page, "currPage", p->currPage);
        setString(env, page, "text", p->text);
        setInt(env, page, "englishVoiceAddr", p->english.addr);
        setInt(env, page, "englishVoiceLen", p->english.len);
        setInt(env, page, "chineseVoiceAddr", p->chinese.addr);
        setInt(env, page, "chineseVoiceLen", p->chinese.len);
        setInt(env, page, "nodeNum", p->nodeNum);
        setInt(env, page, "currClass", p->currClass);
        setInt(env, page, "isLeft", p->isLeft);
        setInt(env, page, "width", p->width);
        setInt(env, page, "heigh", p->height);
        (*env)->SetObjectArrayElement(env, pages, i, page);
        (*env)->DeleteLocalRef(env, page);
    }
    setObject(env, book, "pages", "[Lcom/selvafen/reader2/data/Page;", pages);
    classPages = newIntArray(env, b->classPages, b->classPageNum);
    setObject(env, book, "classPages", "[I", classPages);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_selvafen_reader2_data_Book_parseBookDirectoryInfo(JNIEnv *env, jobject thiz, jlong data, jobject info) {
    BookData *b = (BookData *) (intptr_t) data;
    jclass stringClass;
    jobjectArray titles;
    int32_t i;
    if (b == NULL) {
        return -1;
    }
    stringClass = (*env)->FindClass(env, "java/lang/String");
    titles = (*env)->NewObjectArray(env, b->dirNum, stringClass, NULL);
    for (i = 0; i < b->dirNum; i++) {
        jstring title = (*env)->NewStringUTF(env, b->dirTitles[i]);
        (*env)->SetObjectArrayElement(env, titles, i, title);
        (*env)->DeleteLocalRef(env, title);
    }
    setInt(env, info, "num", b->dirNum);
    setObject(env, info, "titles", "[Ljava/lang/String;", titles);
    setObject(env, info, "pages", "[I", newIntArray(env, b->dirPages, b->dirNum));
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_selvafen_reader2_data_Book_readBookImage(JNIEnv *env, jobject thiz, jlong data) {
    BookData *b = (BookData *) (intptr_t) data;
    return b == NULL ? NULL : readRangeBytes(env, b, b->cover);
}

JNIEXPORT jbyteArray JNICALL Java_com_selvafen_reader2_data_Book_readPageImage(JNIEnv *env, jobject thiz, jlong data, jint page) {
    BookData *b = (BookData *) (intptr_t) data;
    if (b == NULL || page < 0 || page >= b->pageNum) {
        return NULL;
    }
    return readRangeBytes(env, b, b->pages[page].image);
}

JNIEXPORT jobjectArray JNICALL Java_com_selvafen_reader2_data_Book_parsePageNode(JNIEnv *env, jobject thiz, jlong data, jint page) {
    BookData *b = (BookData *) (intptr_t) data;
    jclass nodeClass = (*env)->FindClass(env, "com/selvafen/reader2/data/Node");
    PageData *p;
    jobjectArray nodes;
    int32_t i;
    if (b == NULL || page < 0 || page >= b->pageNum) {
        return (*env)->NewObjectArray(env, 0, nodeClass, NULL);
    }
    p = &b->pages[page];
    nodes = (*env)->NewObjectArray(env, p->nodeNum, nodeClass, NULL);
    for (i = 0; i < p->nodeNum; i++) {
        NodeData *n = &p->nodes[i];
        jobject node = newObject(env, nodeClass);
        setInt(env, node, "left", n->rect[0]);
        setInt(env, node, "top", n->rect[1]);
        setInt(env, node, "right", n->rect[2]);
        setInt(env, node, "bottom", n->rect[3]);
        setInt(env, node, "classFlag", n->classFlag);
        setInt(env, node, "answer", n->answer);
        setInt(env, node, "parentNodeID", n->parentNodeID);
        setInt(env, node, "nodeID", n->nodeID);
        setInt(env, node, "englishVoiceAddr", n->english.addr);
        setInt(env, node, "englishVoiceLen", n->english.len);
        setInt(env, node, "chineseVoiceAddr", n->chinese.addr);
        setInt(env, node, "chineseVoiceLen", n->chinese.len);
        setString(env, node, "englishText", n->englishText);
        setString(env, node, "chineseText", n->chineseText);
        (*env)->SetObjectArrayElement(env, nodes, i, node);
        (*env)->DeleteLocalRef(env, node);
    }
    return nodes;
}

JNIEXPORT jint JNICALL Java_com_selvafen_reader2_data_Book_readFile(JNIEnv *env, jobject thiz, jlong data, jbyteArray buf, jint offset, jint len) {
    BookData *b = (BookData *) (intptr_t) data;
    jbyte *bytes;
    ssize_t count;
    if (b == NULL || offset < 0 || len < 0 || len > (*env)->GetArrayLength(env, buf)) {
        return -1;
    }
    bytes = malloc(len + 1);
    if (bytes == NULL) {
        return -1;
    }
    count = pread(b->fd, bytes, len, offset);
    if (count > 0) {
        (*env)->SetByteArrayRegion(env, buf, 0, (jsize) count, bytes);
    }
    free(bytes);
    return (jint) count;
}
