/*
 * Turns one service purchase into the PayDetail the payment library works with. getInstance hands
 * out one shared PaySigner, created on first use. buildSignParams fills a SignParms with brand,
 * service, buyer, total and count, then wraps it in a PayDetail with the goods' name and count. No
 * state is kept between calls, so each call stands alone.
 */
package com.caldario.epaper.util;

import com.caldario.epaper.application.EApplication;
import com.caldario.mobilepay.bean.PayDetail;
import com.caldario.mobilepay.bean.SignParms;

/**
 * Makes the order a purchase is paid with: what is bought, how many, and the parameters the
 * order is signed with (brand, service, buyer, total).
 */
public class PaySigner {

	private static PaySigner instance;

	private PaySigner() {
	}

	/**
	 * Synchronized so that two first calls on different threads cannot each create an instance.
	 */
	public static synchronized PaySigner getInstance() {
		if (instance == null) {
			instance = new PaySigner();
		}
		return instance;
	}

	/**
	 * The order of one service purchase. The price is the total of the chosen price row (a row
	 * covers {@code num} units). Only what the order carries is kept: the goods' logo,
	 * description, version type, pay URL, goods id and the option arguments have no place in it
	 * and are not used.
	 *
	 * @param userId    the buyer
	 * @param userName  the buyer's name
	 * @param goodsName the service's name
	 * @param price     the total to pay, in yuan
	 * @param num       the number of units bought
	 * @param serviceId the service bought
	 */
	public PayDetail buildSignParams(long userId, String userName, String goodsName, String logo,
			float price, String desc, int num, int versionType, String payUrl, String option10,
			String serviceId, String option12, String option13, String option14, String option15,
			String option16, String goodsId, Object extra) {
		SignParms signParms = new SignParms();
		// The brand is read from EApplication when the call is made, not passed in.
		signParms.setBrandId(EApplication.brandId);
		signParms.setServiceId(serviceId);
		signParms.setUserId(userId);
		signParms.setUserName(userName);
		// The total is passed through as given and is not multiplied by num: price 30 with num 3
		// gives total_fee 30.
		signParms.setTotal_fee(price);
		signParms.setGoods_num(num);

		PayDetail payDetail = new PayDetail();
		payDetail.setName(goodsName);
		payDetail.setNumber(num);
		payDetail.setSingParms(signParms);
		return payDetail;
	}
}
