package com.selvafen.service;

interface IOnDownloadListener {
    void onStart();
    void progress(long postion, long length);
    void onFinish();
    void onException();
}
