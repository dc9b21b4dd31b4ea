package com.caldario.epaper.modules.epaper.data;

import com.caldario.mobilelib.utils.ActionUrlResolver;

/**
 * URL constants of the epaper module: books, bookcase, catalogues, homework, scan codes and the
 * listen-speak exam. Each constant is both the action name a request carries and the URL it goes
 * to; the base resolver returns a name that is already a URL as it is, so no mapping is needed
 * here. HttpRequest creates this class by name, so it keeps its public no-argument constructor.
 */
public class EpaperActions extends ActionUrlResolver {

    //<-------------------------------- 书库与书桌 --------------------------------->
    // 查询服务下的电子报列表
    public static final String GET_EPAPER_PAGE = HOST + "/v5/epaper/get_epaper_page";

    // 获取个人书桌（分页）
    public static final String GET_USER_EPAGES = HOST + "/v5/epaper/bookcase/get_user_epages";

    // 获取个人书桌（全部）
    public static final String GET_BRAND_USER_EPAGE = HOST + "/v5/epaper/bookcase/get_brand_user_epage";

    // 添加到书桌
    public static final String ADD_TO_BOOKCASE = HOST + "/v5/epaper/bookcase/add_epaper";

    // 从书桌删除
    public static final String DELETE_EPAPERS = HOST + "/v5/epaper/bookcase/delete_epapers";

    // 书库（按年级、服务筛选）
    public static final String SEARCH_BOOK_CASE = HOST + "/v5/epaper/library/search_book_case";

    // 按关键字搜索书籍
    public static final String SEARCH_EPAPERS = HOST + "/v5/epaper/library/search_epapers";

    // 热门搜索词
    public static final String GET_SEARCH_KEY_NAMES = HOST + "/v5/epaper/library/get_search_key_names";

    // 服务列表
    public static final String GET_SERVERS = HOST + "/v5/epaper/service/get_servers";

    // 检测服务或答案是否已经购买
    public static final String CHECK_VALIDITY = HOST + "/v5/epaper/service/check_validity";

    // 联网购书激活查询
    public static final String QUERY_PRODUCT = HOST + "/v5/epaper/product/query_product";

    // 激活电子报
    public static final String ACTIVATE_PRODUCT = HOST + "/v5/epaper/product/activate_product";

    //<-------------------------------- 目录与资源 --------------------------------->
    // 书籍目录
    public static final String GET_CATELOG = HOST + "/v5/epaper/get_catalogue";

    // 章节栏目与资源
    public static final String GET_MODULES = HOST + "/v5/epaper/get_modules";

    // 老师布置的考试章节
    public static final String GET_PACKAGE_IDS = HOST + "/v5/epaper/get_assigned_chapters";

    // 章节或资源的下载信息
    public static final String GET_QR_INFO = HOST + "/v5/epaper/get_qr_info";

    // 网页资源包版本
    public static final String GET_ZIP_PACKAGES = HOST + "/v5/epaper/app/get_zip_packages";

    // 首页活动
    public static final String GET_PLAN = HOST + "/v5/epaper/app/get_plan";

    //<-------------------------------- 作业 --------------------------------->
    // 我的作业
    public static final String GET_MY_WORKS = HOST + "/v5/epaperwork/get_my_works";

    // 未完成作业数
    public static final String GET_WORK_COUNT = HOST + "/v5/epaperwork/get_work_count";

    // 提交作业
    public static final String SUBMIT_WORK = HOST + "/v5/epaperwork/submit_work";

    // 提交作业（品牌 123、124）
    public static final String SUBMIT_BRAND_WORK = HOST + "/v5/epaperwork/submit_brand_work";

    // 作业文本答案
    public static final String GET_WORK_TEXT = HOST + "/v5/epaperwork/get_work_text";

    // 作业答案
    public static final String GET_WORK_ANSWERS = HOST + "/v5/epaperwork/get_work_answers";

    //<-------------------------------- 听说模考 --------------------------------->
    // 上传录音答案
    public static final String UPLOAD_LSW_ANSWER = HOST + "/v5/epaperwork/listenspeak/upload_answer";

    // 提交听说模考
    public static final String SUBMIT_LSW_WORK = HOST + "/v5/epaperwork/listenspeak/submit_work";

    // 获取听说模考成绩
    public static final String GET_LSW_SCORE = HOST + "/v5/epaperwork/listenspeak/get_score";

    //<-------------------------------- 扫一扫 --------------------------------->
    // 二维码内容
    public static final String GET_SCAN_QR_INFO = HOST + "/v5/epaper/scan/get_qr_info";

    // 书籍码对应的书籍
    public static final String GET_SCAN_BOOK_INFO = HOST + "/v5/epaper/scan/get_book_info";

    // 书籍所属服务
    public static final String GET_SCAN_EPAPER_LIST = HOST + "/v5/epaper/scan/get_epaper_list";

    // 可扫码的书籍
    public static final String GET_SCAN_BOOK_LIST = HOST + "/v5/epaper/scan/get_book_list";
}
