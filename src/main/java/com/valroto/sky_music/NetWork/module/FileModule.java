/*
 * Uploads files through the inherited helpers: Upload sends one UploadReq via fileUpload, while
 * UploadFiles hands a list of File objects to filesUpload.
 */
package com.valroto.sky_music.NetWork.module;

import android.content.Context;

import com.valroto.sky_music.NetWork.BasicModule;
import com.valroto.sky_music.NetWork.BasicResponseBody;
import com.valroto.sky_music.NetWork.HttpCallBack;
import com.valroto.sky_music.NetWork.Req.UploadReq;
import com.valroto.sky_music.NetWork.Res.FileRes;

import java.io.File;
import java.util.ArrayList;

public class FileModule extends BasicModule {

    public FileModule(Context context){
        super(context);
    }


    public void Upload(UploadReq req, HttpCallBack<BasicResponseBody<FileRes>> callBack){
        fileUpload(context, "/api/file/upload", req, callBack, FileRes.class);
    }
    public void UploadFiles(ArrayList<File> files, HttpCallBack<BasicResponseBody<ArrayList>> callBack){
        // ArrayList.class carries no element type, matching the raw ArrayList in the callback, so
        // callers must cast each element themselves.
        filesUpload(context, "/api/file/uploadFiles", files, callBack, ArrayList.class);
    }
}
