/*
 * Opens a book module from either a downloaded item or an online module. The module id comes from
 * downLoadInfo for type 1 downloads and from module otherwise. Ids 123 and 126 go straight to the
 * video explanation screen. All other ids first ask the server through EpaperApi2.checkValidity.
 * Its callback then hides the progress indicator and either opens the screen for the module id or
 * shows a check result page, reporting failures to the optional caller callback.
 */
package com.caldario.epaper.util;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.data.EpaperApi2;
import com.caldario.epaper.modules.epaper.util.EpaperNavigator;
import com.caldario.epaper.modules.me.bean.CheckValidBean;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.modules.viedoexplantion.intent.VideoExplanationNavigator;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.widget.ResourceChoiceDialog;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;

import java.io.File;
import java.util.List;

public class ModuleOpener {

	/**
	 * Every path out hides the circle progress, directly or through the validity callback, except
	 * a success with a null result. The caller's callback hears every failure from the request and
	 * every exception thrown here. It hears success only when the item is not valid and pageIndex
	 * is -1.
	 */
	@SuppressWarnings("rawtypes")
	public static void openModule(final BaseActivity activity,
			final DownLoadInfo downLoadInfo, final Module module,
			final EpaperInfo epaperInfo,
			final ModuleContent moduleContent, final int pageIndex,
			final List<EpaperInfo.Server> resServers, final int moduleIndex,
			final boolean showWordInWord,final RequestCallback callback) {

		try {
			int module_id;

			// Type 1 downloads take the module id from downLoadInfo as a string. A parse failure
			// is caught by the outer catch: nothing opens, and the callback hears the failure.
			if (null != downLoadInfo && downLoadInfo.getType() == 1) {
				module_id = Integer.parseInt(downLoadInfo.getModuleId());
				if (module_id == 126||module_id == 123) {
					VideoExplanationNavigator.openVideoExplanation(
							R.string.go_back, activity,
							downLoadInfo, null, 0, null, null, 0,
							showWordInWord,epaperInfo);
            		activity.hideCricleProgress();
					return;
				}
			} else {
				module_id = module.getModuleInfo().getModuleId();
				if (module_id == 126||module_id == 123) {
					VideoExplanationNavigator.openVideoExplanation(
							R.string.go_back, activity,
							downLoadInfo, module, moduleIndex, null,
							moduleContent.getResourceName(), pageIndex,
							resServers,epaperInfo, null);
            		activity.hideCricleProgress();
					return;
				}
			}
			// A pageIndex of -1 means no page and is sent as an empty string; 3 is sent as '3'.
			String mPageIndex = pageIndex == -1 ? "" : "" + pageIndex;
			// downLoadInfo must be non-null here, even in the module branch. Otherwise the outer
			// catch ends the call as a failure.
			EpaperApi2.checkValidity(EApplication.brandId + "",
					mPageIndex + "", downLoadInfo.getBookId(), null, null,
					new BaseRequestCallback(activity) {

						@Override
						public void failed(int stateCode, Object object) {
							super.failed(stateCode, object);
							// State code 17 and a null object fail without the network toast. The
							// caller's callback is told in every case.
							if (null != object && stateCode != 17) {
								CWToast.makeTextWithString(activity,activity.getString(R.string.no_network_hint), 1).show();
							}
							if (null != callback) {
									callback.failed(stateCode, object);
							}
							activity.hideCricleProgress();
						}

						@Override
						public void failed(Object object) {
							if (null != object)
								CWToast.makeTextWithString(activity,activity.getString(R.string.no_network_hint), 1).show();
							activity.hideCricleProgress();
							if (null != callback) {
								callback.failed(object);
							}
						}

						@Override
						public void success(Object object) {

							if (null != object) {
								activity.hideCricleProgress();
								// The resource type for the choice dialogs comes from the same
								// source as module_id: the download for type 1, otherwise the
								// module content.
								String resourceType = null;
								if (null != downLoadInfo
										&& downLoadInfo.getType() == 1) {
									resourceType = downLoadInfo
											.getResourceType();
								} else
									resourceType = moduleContent
											.getResourceType();

								CheckValidBean checkValidBean = (CheckValidBean) object;
								// Only isValid == 1, or a preview, opens the module. Otherwise a
								// check result page is shown when a page was given, or the result
								// goes to the callback.
								if (checkValidBean != null
										&& (checkValidBean.isValid == 1 || showWordInWord)) {
									switch (module_id) {

									// Opens the detail screen only when the resource JSON already
									// exists on disk. Its path is built from the download's book,
									// chapter, module and version ids, or else from the module
									// content's file. Otherwise an offline toast is shown.
									case 5: {
										String filePath = null;
										if (null != downLoadInfo
												&& downLoadInfo.getType() == 1)
											filePath = FilePaths
													.getResourceJsonPath(
															downLoadInfo
																	.getBookId(),
															downLoadInfo
																	.getChapterId(),
															downLoadInfo
																	.getModuleId(),
															downLoadInfo
																	.getVersionId());
										else
											filePath = FilePaths
													.getPaperDir(moduleContent
															.getResourceFile());

										File file = new File(filePath);
										if (file.exists()) {
											EpaperNavigator.jumpToEpaperDetail(
													R.string.go_back,
													activity, downLoadInfo, module, moduleIndex);
											break;
										}
										CWToast.makeText(
												activity,
												R.string.offline_answer,
												1, true)
												.setToastType(2)
												.show();
										break;
									}
									case 7:
										MeNavigator
												.jumpToWholePaper(R.string.go_back,
														activity,
														downLoadInfo, module,
														moduleIndex);

										break;
									case 10: {
										if (ErrorHandler.hasError(downLoadInfo)) {
											ErrorHandler.showErrorTip(activity);
											// 直接返回，不再调用父类的 success
											return;
										}
										ResourceChoiceDialog booKTypeChoiceDialog = new ResourceChoiceDialog(activity,
												"0", downLoadInfo, module, moduleIndex, resourceType, -1, pageIndex);
										booKTypeChoiceDialog.show();
										break;
									}
									case 15:
										// Same early exit as case 10, skipping super.success.
										if (ErrorHandler.hasError(downLoadInfo)) {
											ErrorHandler.showErrorTip(activity);
											return;
										}
										
										// A type 1 download opens the reader without a module;
										// otherwise the module and its index are passed along.
										if( null!= downLoadInfo && downLoadInfo.getType() == 1)
										{
											EpaperNavigator.jumpToReadPaper(R.string.go_back, activity, "0",
													downLoadInfo, null, "", 1, -1, pageIndex , null,0);
										}else{
											EpaperNavigator.jumpToReadPaperOfModule(R.string.go_back, activity, "0",
													downLoadInfo, module, moduleIndex,null, " ", "", 1,
													-1, pageIndex , null,0);
										}
										break;
									case 30:
										EpaperNavigator.jumpToEpaperDetail(R.string.go_back, activity, downLoadInfo,
												module, moduleIndex);
										break;
									case 124:
										// The JSON resource path is set from the module content's
										// file only when moduleContent is given; otherwise the
										// download keeps its own path.
										if (null != moduleContent) {
											downLoadInfo.mJsonResPath = FilePaths
													.getPaperDir(moduleContent
															.getResourceFile());
										}

										MeNavigator.jumpToAnswerDetail(activity,
												moduleContent, module,
												downLoadInfo, moduleIndex,
												2,
												"", 0,
												23);
										break;
									case 127: {
										if (ErrorHandler.hasError(downLoadInfo)) {
											ErrorHandler.showErrorTip(activity);
											return;
										}
										ResourceChoiceDialog booKTypeChoiceDialog = new ResourceChoiceDialog(activity,
												"0", downLoadInfo, module, moduleIndex, resourceType, -1,
												pageIndex);
										booKTypeChoiceDialog.show();
										break;
									}
									// Ids with no case here get an unknown-type toast, and nothing
									// opens.
									default:
										CWToast.makeText(
												activity,
												R.string.unknown_type,
												1, true)
												.setToastType(2)
												.show();
										break;
									}
								} else 
								{
									// An invalid result with a page opens the check result page
									// with the bean's msg. Without a page, the bean goes to the
									// caller's callback as a success.
									if (pageIndex != -1) {
										MeNavigator
												.jumpToCheckResult(activity,
														R.string.go_back,
														pageIndex, -1,
														104,
														checkValidBean.msg);
									} else {
										if (null != callback) {
											callback.success(object);
										}
									}
								}
							}
							// Reached for null results too. The base callback sees every success
							// except those ended by an early return above.
							super.success(object);
						}
					});
		} catch (Exception e) {
			// Catches exceptions thrown before the request is sent, such as a bad module id
			// string, a null module or a null downLoadInfo. Nothing opens, and the exception goes
			// to the callback.
			e.printStackTrace();
			activity.hideCricleProgress();
			if (null != callback) {
				callback.failed(e);
			}
		}
	}
}
