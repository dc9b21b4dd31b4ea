/*
 * Wraps each server action of the e-paper module in one static method. Each method packs its
 * arguments into a string map tagged with the EpaperActions class name and an action constant,
 * builds a request, tells it how to parse the reply, and hands it to the shared BaseRequestUtil
 * instance. Results reach the caller only through the RequestCallback. Volley errors arrive as
 * failed(VolleyError), and coded errors and rejected replies arrive as failed(int, String). A
 * reply is passed to success only when both its bCode and its hCode are 0. Most calls send only
 * the map through HttpRequest; the two submit calls and the delete call use ByteBodyRequest as a
 * POST whose body is a JSON string.
 */
package com.caldario.epaper.modules.epaper.data;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldario.epaper.modules.epaper.bean.BasePaging;
import com.caldario.epaper.modules.epaper.bean.BookCaseBean;
import com.caldario.epaper.modules.epaper.bean.CatelogBean;
import com.caldario.epaper.modules.epaper.bean.DeleteEP;
import com.caldario.epaper.modules.epaper.bean.DeleteEpInfo;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.SearchBookKeyNameBean;
import com.caldario.epaper.modules.epaper.bean.TempWorkAnswers;
import com.caldario.epaper.modules.epaper.bean.UserEpage;
import com.caldario.epaper.modules.epaper.bean.VideoExplainWorkAnswers;
import com.caldario.epaper.modules.epaper.bean.ZipPackageInfo;
import com.caldario.epaper.modules.evaluate.bean.SubmitResult;
import com.caldario.epaper.modules.me.bean.CheckValidBean;
import com.caldario.epaper.modules.me.bean.MyWork;
import com.caldario.epaper.modules.me.bean.PlanBean;
import com.caldario.epaper.modules.onlineanswer.OnlineAnswerSubMitResultBean;
import com.caldario.epaper.modules.scan.bean.EpaperQRInfo;
import com.caldario.epaper.util.NetworkDiagnostics;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.BaseRequestUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class has no fields and only static methods, so calls share no state and no instance is
 * needed.
 */
public class EpaperApi2 {

    /**
     * 查询电子报列表接口
     */
    public static void getEpaperPage(long schoolId, long serviceId, int pageIndex, int pageSize, final RequestCallback callback) {
        // Every method in this class fills the same two fixed entries, REQUEST_MODULES with the
        // EpaperActions class name and REQUEST_ACTION with an action constant; only the action and
        // the remaining keys differ between methods.
        Map<String, String> param = new HashMap<>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.GET_EPAPER_PAGE);
        // Numeric arguments are turned into text by concatenating an empty string. For example, a
        // schoolId of 1024 is sent as "1024", and a negative value keeps its minus sign.
        param.put("schoolId", schoolId + "");
        param.put("serviceId", serviceId + "");
        param.put("pageIndex", pageIndex + "");
        param.put("pageSize", pageSize + "");

        // The request takes two listeners. The Volley ErrorListener receives transport-level
        // failures as a VolleyError. The BaseRequest.ResponseCallback receives either an error
        // code with a message or a parsed reply with its two status codes.
        HttpRequest request = new HttpRequest(param,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Forwards the VolleyError unchanged, so the caller gets the failed
                        // overload that takes an error object rather than a code and message.
                        callback.failed(error);
                    }
                }, new BaseRequest.ResponseCallback() {

            @Override
            public void error(int code, String msg) {
                // The code and message from the request layer are passed on as they are, through
                // the same failed(int, String) overload used for rejected replies.
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                // Both status codes must be 0. For example, bCode 3 with hCode 0 ends in failed(0,
                // msg), so a code of 0 reaching the caller's failed does not mean success; only
                // hCode is reported, never bCode.
                if (bCode == 0 && hCode == 0) {
                    callback.success(s);
                } else {
                    callback.failed(hCode, msg);
                }
            }
        });
        // Every method in this class sets the same value 2 here before choosing the reply type.
        request.setResponseDataType(2);

        // The anonymous TypeToken subclass keeps the full generic type BasePaging<EpaperInfo> at
        // runtime. A plain class object cannot express a type argument, which is why generic
        // replies use setResponseType while plain ones use setResponseClazz.
        request.setResponseType(new TypeToken<BasePaging<EpaperInfo>>() {
        }.getType());
        // Queued without a tag; compare getCatelog, getModules and submitOnlineAnswer, which pass
        // one.
        BaseRequestUtil.getInstance().add(request);
    }

    /**
     * 获取个人教辅
     */
    public static void getUserEpages(int brandId, int pageIndex, int pageSize, final RequestCallback callback) {
        // Sends brandId with paging values under the keys pageIndex and pageSize and parses the
        // reply as a single UserEpage.
        Map<String, String> param = new HashMap<>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.GET_USER_EPAGES);
        param.put("brandId", brandId + "");
        param.put("pageIndex", pageIndex + "");
        param.put("pageSize", pageSize + "");

        HttpRequest request = new HttpRequest(param,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.failed(error);
                    }
                }, new BaseRequest.ResponseCallback() {

            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(s);
                } else {
                    callback.failed(hCode, msg);
                }
            }
        });
        request.setResponseDataType(2);
        // UserEpage is not generic, so its class object is enough to describe the reply.
        request.setResponseClazz(UserEpage.class);
        BaseRequestUtil.getInstance().add(request);
    }


    /**
     * 获取个人教辅书库
     */
    public static void getBrandUserEpage(int brandId, final RequestCallback callback) {
        // Uses the same reply type as getUserEpages but a different action, and sends only brandId
        // with no paging values.
        Map<String, String> param = new HashMap<>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.GET_BRAND_USER_EPAGE);
        param.put("brandId", brandId + "");

        HttpRequest request = new HttpRequest(param,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.failed(error);
                    }
                }, new BaseRequest.ResponseCallback() {

            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(s);
                } else {
                    callback.failed(hCode, msg);
                }
            }
        });
        request.setResponseDataType(2);
        request.setResponseClazz(UserEpage.class);
        BaseRequestUtil.getInstance().add(request);
    }


    /**
     * 个人教辅搜索
     *
     * @param grade    年级
     * @param keyWords 关键字
     */
    public static void searchEpapers(int brandId, String grade, int pIndex, int psize, String keyWords, final RequestCallback callback) {
        // The paging values go under the keys pIndex and psize here, not pageIndex and pageSize as
        // in getEpaperPage. The keys are sent exactly as written, so each action keeps its own
        // spelling.
        Map<String, String> param = new HashMap<>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.SEARCH_EPAPERS);
        param.put("brandId", brandId + "");
        param.put("pIndex", pIndex + "");
        param.put("psize", psize + "");
        // keyWords must not be null: URLEncoder.encode throws NullPointerException for null input,
        // and only UnsupportedEncodingException is caught here. Because the JVM always supports
        // UTF-8, the catch branch is not reached in practice; if it were, keyWords would be left
        // out of the map entirely.
        try {
            // Encoding turns spaces into "+" and reserved characters into percent escapes. For
            // example, "a b&c" becomes "a+b%26c", and each non-ASCII character becomes one escape
            // per UTF-8 byte.
            param.put("keyWords", URLEncoder.encode(keyWords, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        HttpRequest request = new HttpRequest(param,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.failed(error);
                    }
                }, new BaseRequest.ResponseCallback() {

            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(s);
                } else {
                    callback.failed(hCode, msg);
                }
            }
        });
        request.setResponseDataType(2);

        request.setResponseType(new TypeToken<BasePaging<EpaperInfo>>() {
        }.getType());
        BaseRequestUtil.getInstance().add(request);
    }


    /**
     * 单个电子报查询报纸章节（目录）接口。
     */
    public static void getCatelog(String packageId, String cId, Object tag, final RequestCallback callback) {
        // packageId and cId are put in as they are, so a null argument becomes a null map value
        // rather than the text "null" produced by concatenation elsewhere.
        Map<String, String> param = new HashMap<String, String>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.GET_CATELOG);
        param.put("packageId", packageId);
        param.put("cId", cId);
        HttpRequest request = new HttpRequest(param,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.failed(error);
                    }
                }, new BaseRequest.ResponseCallback() {

            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(s);
                } else {
                    callback.failed(hCode, msg);
                }
            }
        });
        request.setResponseDataType(2);
        // The catalog reply is one CatelogBean object, so a class object is used rather than a
        // type token.
        request.setResponseClazz(CatelogBean.class);
        // Passes the caller's tag along with the request; getCatelog, getModules and
        // submitOnlineAnswer are the only methods here that use this two-argument form of add.
        BaseRequestUtil.getInstance().add(request, tag);
    }


    /**
     * 单个电子报查询栏目信息接口。
     */
    public static void getModules(String packageId, String cId, Object tag, final RequestCallback callback) {
        // Takes the same packageId, cId and tag as getCatelog, but sends a different action and
        // parses the reply as a list of Module.
        Map<String, String> param = new HashMap<>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.GET_MODULES);
        param.put("packageId", packageId);
        param.put("cId", cId);

        HttpRequest request = new HttpRequest(param,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.failed(error);
                    }
                }, new BaseRequest.ResponseCallback() {

            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(s);
                } else {
                    callback.failed(hCode, msg);
                }
            }

        });
        request.setResponseDataType(2);
        // A list reply needs a TypeToken so that the element type Module survives erasure.
        request.setResponseType(new TypeToken<List<Module>>() {
        }.getType());
        BaseRequestUtil.getInstance().add(request, tag);
    }

    /**
     * 查询订购电子报packageId
     */
    public static void getPackageIds(int brandId, int serviceId, String packageId, final RequestCallback callback) {
        // Builds the request from brandId, serviceId and packageId and parses the reply as a list
        // of strings.
        Map<String, String> param = new HashMap<String, String>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.GET_PACKAGE_IDS);
        param.put("brandId", brandId + "");
        param.put("serviceId", serviceId + "");
        // Unlike getCatelog, packageId goes through concatenation here, so a null packageId is
        // sent as the text "null".
        param.put("packageId", packageId + "");
        HttpRequest request = new HttpRequest(param,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.failed(error);
                    }
                }, new BaseRequest.ResponseCallback() {

            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(s);
                } else {
                    callback.failed(hCode, msg);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed as a list of strings; an empty list is passed to success like any
        // other list.
        request.setResponseType(new TypeToken<List<String>>() {
        }.getType());
        BaseRequestUtil.getInstance().add(request);
    }

    /**
     * 获取作业布列表
     */
    public static void getMyWorks(int brandId, int page, int pageSize, final RequestCallback callback) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.GET_MY_WORKS);
        param.put("brandId", brandId + "");
        // This action reads the page number from the key "page", not "pageIndex", while the page
        // size still uses "pageSize".
        param.put("page", page + "");
        param.put("pageSize", pageSize + "");
        HttpRequest request = new HttpRequest(param,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.failed(error);
                    }
                }, new BaseRequest.ResponseCallback() {

            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(s);
                } else {
                    callback.failed(hCode, msg);
                }
            }
        });
        request.setResponseDataType(2);
        request.setResponseType(new TypeToken<BasePaging<MyWork>>() {
        }.getType());
        BaseRequestUtil.getInstance().add(request);
    }

    /**
     * Requests the list of zip package descriptions for a version string and parses the reply as a
     * list of ZipPackageInfo.
     */
    public static void getZipPackages(String version, final RequestCallback callback) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.GET_ZIP_PACKAGES);
        // version is put into the map without concatenation, so a null stays a null value in the
        // map.
        param.put("version", version);
        HttpRequest request = new HttpRequest(param,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.failed(error);
                    }
                }, new BaseRequest.ResponseCallback() {

            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(s);
                } else {
                    callback.failed(hCode, msg);
                }
            }
        });
        request.setResponseDataType(2);
        request.setResponseType(new TypeToken<List<ZipPackageInfo>>() {
        }.getType());

        BaseRequestUtil.getInstance().add(request);
    }

    /**
     * 获取计划信息
     */
    public static void getPlan(int brandId, long userId, final RequestCallback callback) {
        // Sends brandId and userId, both turned into text, and parses the reply as one PlanBean.
        Map<String, String> param = new HashMap<String, String>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.GET_PLAN);
        param.put("brandId", brandId + "");
        // userId is a long, so values beyond the int range, such as 3000000000, are sent in full
        // as "3000000000".
        param.put("userId", userId + "");
        HttpRequest request = new HttpRequest(param,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.failed(error);
                    }
                }, new BaseRequest.ResponseCallback() {

            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(s);
                } else {
                    callback.failed(hCode, msg);
                }
            }
        });
        request.setResponseDataType(2);
        request.setResponseClazz(PlanBean.class);
        BaseRequestUtil.getInstance().add(request);
    }


    /**
     * 批量获取作业数量
     */
    public static void getWorkCount(String workIds, final RequestCallback callback) {
        // workIds is a single string and is sent as one parameter; the reply is parsed as one
        // Integer.
        Map<String, String> param = new HashMap<String, String>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.GET_WORK_COUNT);
        // A null workIds is sent as the text "null", since concatenation turns null into that
        // string.
        param.put("workIds", workIds + "");
        HttpRequest request = new HttpRequest(param,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.failed(error);
                    }
                }, new BaseRequest.ResponseCallback() {

            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(s);
                } else {
                    callback.failed(hCode, msg);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is a single Integer, described here by its class object.
        request.setResponseClazz(Integer.class);
        BaseRequestUtil.getInstance().add(request);
    }

    /**
     * 查询单个电子报全局二维码。
     */
    public static void getEpaperQrInfo(String packageId, String cId, final RequestCallback callback) {
        // Unlike most methods in this class, this one accepts a null callback: all four delivery
        // paths check for null before calling it, so a call made only for its side effects simply
        // drops the result.
        Map<String, String> param = new HashMap<String, String>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.GET_QR_INFO);
        param.put("packageId", packageId);
        param.put("cId", cId);
        HttpRequest request = new HttpRequest(param,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.failed(error);
                        }
                    }
                }, new BaseRequest.ResponseCallback() {

            @Override
            public void error(int code, String msg) {
                if (callback != null) {
                    callback.failed(code, msg);
                }
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    if (callback != null) {
                        callback.success(s);
                    }
                } else {
                    if (callback != null) {
                        callback.failed(hCode, msg);
                    }
                }
            }
        });
        request.setResponseDataType(2);
        request.setResponseClazz(EpaperQRInfo.class);
        BaseRequestUtil.getInstance().add(request);
    }

    /**
     * 查询单个电子报栏目二维码。
     */
    public static void getModuleQrInfo(String packageId, String cId, String moduleId, String versionId, final RequestCallback callback) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        // Sends the same action as getEpaperQrInfo. The extra moduleId and versionId entries are
        // what set this request apart, and the reply is parsed into the same EpaperQRInfo type.
        param.put("REQUEST_ACTION", EpaperActions.GET_QR_INFO);
        param.put("packageId", packageId);
        param.put("cId", cId);
        param.put("moduleId", moduleId);
        // As with the other string arguments here, versionId is put in without concatenation, so a
        // null value stays null in the map.
        param.put("versionId", versionId);
        HttpRequest request = new HttpRequest(param,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.failed(error);
                        }
                    }
                }, new BaseRequest.ResponseCallback() {

            @Override
            public void error(int code, String msg) {
                if (callback != null) {
                    callback.failed(code, msg);
                }
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    if (callback != null) {
                        callback.success(s);
                    }
                } else {
                    if (callback != null) {
                        callback.failed(hCode, msg);
                    }
                }
            }
        });
        request.setResponseDataType(2);
        request.setResponseClazz(EpaperQRInfo.class);
        BaseRequestUtil.getInstance().add(request);
    }

    /**
     * 在线作答提交接口
     */
    public static void submitOnlineAnswer(final String jsonStr, final int brandId, String tag, final RequestCallback callback) {
        // Builds a POST whose body is the raw answer JSON. The map still carries the module and
        // action entries, and the reply is parsed as OnlineAnswerSubMitResultBean.
        Map<String, String> param = new HashMap<String, String>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        // The full answer JSON and the tag are passed to the diagnostics uploader with level 1
        // before the request is built, so the log entry exists even if building or sending the
        // request fails later.
        NetworkDiagnostics.getInstance().uploadLog(1, "提交答案阶段四  请求提交作业接口 :  " + jsonStr, tag);
        // 品牌 123、124 使用单独的提交接口
        if (brandId == 123 || brandId == 124) {
            param.put("REQUEST_ACTION", EpaperActions.SUBMIT_BRAND_WORK);
        } else {
            // Any other brand id, for example 125 or 0, uses the general submit action.
            param.put("REQUEST_ACTION", EpaperActions.SUBMIT_WORK);
        }
        // ByteBodyRequest is used here with an explicit POST method, and the anonymous subclass
        // supplies the body, so the answer JSON travels in the body rather than as a map
        // parameter.
        ByteBodyRequest request = new ByteBodyRequest(Request.Method.POST, param, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The two error paths call the callback without a null check, while the success
                // path checks. The callback must therefore be non-null whenever the request can
                // fail.
                callback.failed(error);

            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    if (callback != null) {
                        callback.success(s);
                    }
                } else {
                    if (callback != null) {
                        callback.failed(hCode, msg);
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                // jsonStr is declared final so that this anonymous subclass can capture it.
                // getBytes() without an argument uses the platform default charset, which on
                // Android is UTF-8, and the array is rebuilt on every call.
                return jsonStr.getBytes();
            }
        };
        request.setResponseDataType(2);
        request.setResponseClazz(OnlineAnswerSubMitResultBean.class);
        // Concatenating an empty string turns a null tag into the text "null", so the two-argument
        // add always receives a non-null String.
        BaseRequestUtil.getInstance().add(request, tag + "");
        // Logs the tag only after add has returned, so the message marks that the request was
        // handed over, not that it finished.
        Log.d("retryscore2", "#####  BaseRequestUtil.getInstance().add#####" + tag);
    }

    /**
     * 提交作业json
     */
    public static void submitWorkJson(final String jsonStr, final int brandId, String tag, final RequestCallback callback) {
        // Follows the same flow as submitOnlineAnswer, including the brand choice and the byte
        // body, but uploads no diagnostic log, parses the reply as SubmitResult and queues the
        // request without a tag.
        Map<String, String> param = new HashMap<>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        // Writes the whole JSON to the debug log before any request is built.
        Log.d("retryscore2", "######json########" + jsonStr);
        // 品牌 123、124 使用单独的提交接口
        if (brandId == 123 || brandId == 124) {
            // The brand check matches the one in submitOnlineAnswer, so both submit paths send
            // brands 123 and 124 to the same brand action.
            param.put("REQUEST_ACTION", EpaperActions.SUBMIT_BRAND_WORK);
        } else {
            param.put("REQUEST_ACTION", EpaperActions.SUBMIT_WORK);
        }
        ByteBodyRequest request = new ByteBodyRequest(Request.Method.POST, param, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    if (callback != null) {
                        callback.success(s);
                    }
                } else {
                    if (callback != null) {
                        callback.failed(hCode, msg);
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                // Same body rule as in submitOnlineAnswer: jsonStr must be non-null when the
                // request reads its body, and it is encoded with the default charset.
                return jsonStr.getBytes();
            }
        };
        request.setResponseDataType(2);
        request.setResponseClazz(SubmitResult.class);
        BaseRequestUtil.getInstance().add(request);
    }


    /**
     * 获取文本作业文本内容接口。
     */
    public static void getWorkText(String doWorkId, final RequestCallback callback) {
        // Sends doWorkId as it is, without concatenation, and expects the reply to be plain text.
        Map<String, String> param = new HashMap<>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.GET_WORK_TEXT);
        param.put("doWorkId", doWorkId);
        // The trailing empty braces create an anonymous subclass that overrides nothing, so the
        // request behaves like a plain HttpRequest.
        HttpRequest request = new HttpRequest(param, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(s);
                } else {
                    callback.failed(hCode, msg);
                }
            }
        }) {
        };
        request.setResponseDataType(2);
        // The reply is handed to success as a String.
        request.setResponseClazz(String.class);
        BaseRequestUtil.getInstance().add(request);
    }

    /**
     * 联网购书激活查询
     */
    public static void queryProduct(int brandId, String productId, int serviceId, final RequestCallback callback) {
        // productId is put in as it is, while brandId and serviceId are turned into text.
        Map<String, String> param = new HashMap<>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.QUERY_PRODUCT);
        param.put("brandId", brandId + "");
        param.put("productId", productId);
        param.put("serviceId", serviceId + "");
        HttpRequest request = new HttpRequest(param, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(s);
                } else {
                    callback.failed(hCode, msg);
                }
            }
        });
        // Neither a response class nor a response type is set, so success receives whatever object
        // the request produces by default for data type 2.
        request.setResponseDataType(2);
        BaseRequestUtil.getInstance().add(request);
    }

    /**
     * 激活电子报
     */
    public static void activateProduct(int brandId, String productId, int serviceId, final RequestCallback callback) {
        // Sends the same three parameters as queryProduct under a different action, and it too
        // sets no reply type.
        Map<String, String> param = new HashMap<>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.ACTIVATE_PRODUCT);
        param.put("brandId", brandId + "");
        param.put("productId", productId);
        param.put("serviceId", serviceId + "");
        HttpRequest request = new HttpRequest(param, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(s);
                } else {
                    callback.failed(hCode, msg);
                }
            }
        });
        request.setResponseDataType(2);
        BaseRequestUtil.getInstance().add(request);
    }

    /**
     * 个人教辅删除
     */
    public static void deleteEpapers(int brandId, ArrayList<DeleteEP> delParam, final RequestCallback callback) {

        // The body sent to the server is a JSON object built from brandId and the delete list. The
        // map holds only the module and action entries.
        Map<String, String> param = new HashMap<>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.DELETE_EPAPERS);

        DeleteEpInfo deleteInfo = new DeleteEpInfo();
        deleteInfo.setBrandId(brandId);
        // The TypeToken names the list's element type for Gson. If delParam is null, Gson writes
        // the text "null", and the later array parse then fails.
        String delParamJson = new Gson().toJson(delParam, new TypeToken<List<DeleteEP>>() {
        }.getType());
        // At this stage delParam holds the list serialized as a string. When Gson serializes
        // deleteInfo, the list is therefore embedded as an escaped string value, not as an array.
        deleteInfo.setDelParam(delParamJson);

        String deleteJson = new Gson().toJson(deleteInfo, DeleteEpInfo.class);
        Log.d("EpaperFragment", "####deleteJson#########" + delParamJson);
        try {
            // delParam 以 JSON 数组而非字符串提交
            JSONObject jsonObject = new JSONObject(deleteJson);
            // Worked example: a delete list serialized as "[{...}]" first appears as
            // "delParam":"[{...}]"; after this block it appears as "delParam":[{...}] and brandId
            // is left untouched. The rewrite happens only when the serialized object has a
            // delParam key.
            if (jsonObject.has("delParam")) {
                // The array is parsed from the stored string, not from the JSON object, so it
                // reflects exactly what Gson produced for the list.
                JSONArray delParamArray = new JSONArray(deleteInfo.getDelParam());

                jsonObject.remove("delParam");
                jsonObject.put("delParam", delParamArray);
                // deleteJson is replaced only after the array has been parsed and inserted. Any
                // exception earlier in this block leaves the version with the string-valued
                // delParam.
                deleteJson = jsonObject.toString();
            }
            Log.d("EpaperFragment", "####json#########" + deleteJson);
        } catch (Exception e) {
            if (e != null) {
                Log.d("EpaperFragment", "############e#############" + e.getMessage());
            }
        }
        // deleteJson is reassigned above, so it is not effectively final; this final copy is what
        // the anonymous getBody below is allowed to capture.
        final String json = deleteJson;
        ByteBodyRequest request = new ByteBodyRequest(Request.Method.POST, param, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(s);
                } else {
                    callback.failed(hCode, msg);
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                return json.getBytes();
            }
        };
        // As in queryProduct, no reply type is set, so success receives the default parsed result.
        request.setResponseDataType(2);
        BaseRequestUtil.getInstance().add(request);
    }

    /**
     * 获取作业答案
     */
    public static void getWorkAnswers(String doWorkId, int type, RequestCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.GET_WORK_ANSWERS);
        // doWorkId goes through concatenation, so a null id is sent as the text "null". callback
        // is not declared final but is effectively final, which is enough for the anonymous
        // listeners to use it.
        param.put("doWorkId", doWorkId + "");
        HttpRequest request = new HttpRequest(param,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.failed(error);
                    }
                }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(s);
                } else {
                    callback.failed(hCode, msg);
                }
            }
        });
        request.setResponseDataType(2);
        // Only a type value of exactly 1 selects List<TempWorkAnswers>; every other value,
        // including 0, 2 and negatives, selects List<VideoExplainWorkAnswers>. type itself is not
        // sent to the server.
        request.setResponseType(type == 1 ? new TypeToken<List<TempWorkAnswers>>() {
        }.getType() : new TypeToken<List<VideoExplainWorkAnswers>>() {
        }.getType());
        BaseRequestUtil.getInstance().add(request);
    }

    /**
     * 检测服务或答案是否已经购买
     */

    public static void checkValidity(String brandId, final String serviceTypeId, String goodsId, String quesId, String letv, final RequestCallback callback) {
        // brandId is always sent, and a null brandId becomes "null". The other four keys are sent
        // only when their value is non-empty.
        Map<String, String> param = new HashMap<>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.CHECK_VALIDITY);
        param.put("brandId", brandId + "");
        // TextUtils.isEmpty is true for both null and "", so neither is sent. For example, goodsId
        // "" leaves the goodsId key out of the map entirely rather than sending an empty value.
        if (!TextUtils.isEmpty(serviceTypeId)) {
            param.put("serviceTypeId", serviceTypeId + "");
        }
        if (!TextUtils.isEmpty(goodsId)) {
            param.put("goodsId", goodsId + "");
        }
        if (!TextUtils.isEmpty(quesId)) {
            param.put("quesId", quesId + "");
        }
        if (!TextUtils.isEmpty(letv)) {
            param.put("letv", letv + "");
        }
        HttpRequest request = new HttpRequest(param, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String msg) {
                // The caller's callback runs first; the base class's own error handling runs after
                // it through super.error, as it also does in getServers, searchBookCase and
                // getSearchKeyNames.
                callback.failed(code, msg);
                super.error(code, msg);
            }

            @Override
            public void success(Object s, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(s);
                } else {
                    callback.failed(hCode, msg);
                }
            }
        });
        request.setResponseDataType(2);

        // CheckValidBean is not generic, yet a TypeToken is used. The resulting type is the same
        // class, so this works the same way as setResponseClazz would.
        final TypeToken<CheckValidBean> typeToken = new TypeToken<CheckValidBean>() {
        };
        request.setResponseType(typeToken.getType());
        BaseRequestUtil.getInstance().add(request);
    }

    /**
     * 根据用户BrandId获取服务器列表
     *
     * @param brandId  用户brandId
     */
    public static void getServers(String brandId, final RequestCallback callback) {
        // Sends only brandId and parses the reply as a list of the nested EpaperInfo.Server type.
        Map<String, String> param = new HashMap<>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.GET_SERVERS);
        param.put("brandId", brandId + "");
        HttpRequest request = new HttpRequest(param, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void success(Object t, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(t);
                } else {
                    callback.failed(hCode, msg);
                }
            }

            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
                // As in checkValidity, super.error runs after the caller has been told of the
                // failure.
                super.error(code, msg);
            }
        });
        request.setResponseDataType(2);
        // The nested generic element type needs a TypeToken to survive at runtime.
        final TypeToken<List<EpaperInfo.Server>> typeToken = new TypeToken<List<EpaperInfo.Server>>() {
        };
        request.setResponseType(typeToken.getType());
        BaseRequestUtil.getInstance().add(request);
    }


    /**
     * 书架搜索
     */
    public static void searchBookCase(String brandId, String grade, String serviceId, String keyWords, int pageIndex, int pageSize, final RequestCallback callback) {
        // Paging here uses pageIndex and pageSize, like getEpaperPage.
        Map<String, String> param = new HashMap<>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.SEARCH_BOOK_CASE);
        param.put("brandId", brandId + "");
        // grade, serviceId and keyWords go in unencoded and unconverted, so a null stays a null
        // value in the map. keyWords is not URL-encoded here as it is in searchEpapers, so the
        // text is passed exactly as given.
        param.put("grade", grade);
        param.put("serviceId", serviceId);
        param.put("keyWords", keyWords);
        param.put("pageIndex", pageIndex + "");
        param.put("pageSize", pageSize + "");

        HttpRequest request = new HttpRequest(param, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void success(Object t, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(t);
                } else {
                    callback.failed(hCode, msg);
                }
            }

            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
                super.error(code, msg);
            }
        });
        request.setResponseDataType(2);
        // The whole reply is one BookCaseBean, described through a TypeToken.
        final TypeToken<BookCaseBean> typeToken = new TypeToken<BookCaseBean>() {
        };
        request.setResponseType(typeToken.getType());
        BaseRequestUtil.getInstance().add(request);
    }

    /**
     * 获取书名搜索
     */
    public static void getSearchKeyNames(final String brandId, String schoolId, final RequestCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("REQUEST_MODULES", EpaperActions.class.getName());
        param.put("REQUEST_ACTION", EpaperActions.GET_SEARCH_KEY_NAMES);
        param.put("brandId", brandId + "");
        // Concatenation turns a null schoolId into the text "null" rather than leaving the key
        // out.
        param.put("schoolId", schoolId + "");

        HttpRequest request = new HttpRequest(param, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void success(Object t, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(t);
                } else {
                    callback.failed(hCode, msg);
                }
            }

            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
                super.error(code, msg);
            }
        });
        request.setResponseDataType(2);
        // The reply is a list of SearchBookKeyNameBean; an empty list is passed to success
        // unchanged.
        final TypeToken<List<SearchBookKeyNameBean>> typeToken = new TypeToken<List<SearchBookKeyNameBean>>() {
        };
        request.setResponseType(typeToken.getType());
        BaseRequestUtil.getInstance().add(request);
    }
}
