package com.application.ui.activity;

/**
 * The PDF screens' other viewer (started with id, category, path and the andpdf key
 * "net.sf.andpdf.extra.PDFFILENAME" holding the same path): the paged PdfRenderer viewer, which
 * reads id, category and path. PdfRenderer exists on every supported API level (21+).
 */
public class PdfViewerActivity extends PdfRendererViewerActivity {
    public static final String TAG = PdfViewerActivity.class.getSimpleName();
}
