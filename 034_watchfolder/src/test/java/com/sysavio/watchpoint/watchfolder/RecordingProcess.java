package com.sysavio.watchpoint.watchfolder;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.core.IProcess;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** A process for watchfolder.xml that records the files it is handed. */
public class RecordingProcess implements IProcess {
    public static final BlockingQueue<FileInfo> CREATED = new LinkedBlockingQueue<>();

    public RecordingProcess(Map<String, String> parameterList) {
    }

    @Override
    public void fileCreated(FileInfo fileInfo) {
        CREATED.add(fileInfo);
    }

    @Override
    public void fileDeleted(FileInfo fileInfo) {
    }

    @Override
    public void fileUpdated(FileInfo fileInfo) {
    }
}
