package com.caldario.epaper.modules.scan.handler;

import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.data.EpaperActions;
import com.caldario.epaper.modules.epaper.session.EpaperStoreManager;
import com.caldario.epaper.modules.scan.bean.EpaperQRInfo;
import com.caldario.epaper.modules.scan.bean.QrBook;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.BaseRequestUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * The server calls behind ScanHandler: what a scanned code points to, the book of a book code,
 * the services that book is sold under, and the books that carry codes. Success needs bCode and
 * hCode both 0; a failure reaches failed(hCode, msg) (5001: the code is not one of ours).
 */
public class ScanApi {

    /**
     * 二维码内容：a chapter package (cType 0) or a list of resources (cType 1).
     */
    public static void getQrInfo(String qrContent, RequestCallback callback) {
        Map<String, String> param = params(EpaperActions.GET_SCAN_QR_INFO);
        param.put("qrContent", qrContent);
        send(param, EpaperQRInfo.class, callback);
    }

    /**
     * 书籍码对应的书籍
     */
    public static void getBookInfo(String packageId, RequestCallback callback) {
        Map<String, String> param = params(EpaperActions.GET_SCAN_BOOK_INFO);
        param.put("packageId", packageId);
        send(param, QrBook.class, callback);
    }

    /**
     * 书籍所属的服务
     *
     * @param requestCode the scanning screen's request code, which tells the server where the
     *                    scan was started from
     */
    public static void getEpaperList(int requestCode, String packageId, RequestCallback callback) {
        Map<String, String> param = params(EpaperActions.GET_SCAN_EPAPER_LIST);
        param.put("packageId", packageId);
        param.put("requestCode", requestCode + "");
        send(param, new TypeToken<List<EpaperInfo.Server>>() {
        }.getType(), callback);
    }

    /**
     * 可扫码的书籍
     */
    public static void getBookList(int requestCode, RequestCallback callback) {
        Map<String, String> param = params(EpaperActions.GET_SCAN_BOOK_LIST);
        param.put("requestCode", requestCode + "");
        send(param, new TypeToken<List<EpaperInfo>>() {
        }.getType(), callback);
    }

    private static Map<String, String> params(String action) {
        return HttpRequest.params(EpaperActions.class, action);
    }

    private static void send(Map<String, String> param, Type responseType, RequestCallback callback) {
        BaseRequestUtil.getInstance().send(param, responseType, callback, EpaperStoreManager.getInstance().getRequestTag());
    }
}
