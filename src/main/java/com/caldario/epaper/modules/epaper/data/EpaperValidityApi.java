/*
 * Exposes the validity check as a static call that forwards every argument unchanged to
 * EpaperApi2.checkValidity, so it can be used without the EpaperApi singleton.
 */
package com.caldario.epaper.modules.epaper.data;

import com.caldario.mobilelib.callback.RequestCallback;

/**
 * The validity check on its own: whether the signed-in user holds the service (or bought the
 * answer or video) that a resource needs. success gets a CheckValidBean.
 */
public class EpaperValidityApi {

    /**
     * 检测服务或答案是否已经购买
     *
     * @param serviceTypeId the service the resource is used under; null or "" when unknown
     * @param goodsId       the book (packageId)
     */
    public static void checkValidity(String brandId, String serviceTypeId, String goodsId, String quesId, String letv, RequestCallback callback) {
        // No argument is checked here, so a null brandId or goodsId reaches EpaperApi2 as it is.
        EpaperApi2.checkValidity(brandId, serviceTypeId, goodsId, quesId, letv, callback);
    }
}
