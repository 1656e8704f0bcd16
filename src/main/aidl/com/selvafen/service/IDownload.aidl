package com.selvafen.service;

import com.selvafen.service.IOnDownloadListener;

interface IDownload {
    void download(String path, String url, IOnDownloadListener listener);
}
