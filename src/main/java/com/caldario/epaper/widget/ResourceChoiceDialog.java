/*
 * Builds a small choice dialog for a resource that is practised aloud, then starts the chosen
 * practice screen. The constructor does all the work. It takes the resource name from the module
 * entry or the download record. It fills the option list from a string array chosen by
 * resourceType. It wires each option to dismiss the dialog and then call EpaperNavigator with the
 * matching type. The fields only carry the constructor arguments through to those navigator calls.
 * Nothing changes after construction, so the dialog can be shown as soon as it is built.
 */
package com.caldario.epaper.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.util.EpaperNavigator;
import com.caldario.epaper.modules.me.bean.RequirementContent;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.util.download.DownLoadInfo;

/**
 * Asks how to practise a read-after resource (modules 10 and 127) when no teacher's requirement
 * says it, then opens it. A sentence resource offers 跟读/朗读/背诵句子 and opens the listen-speak
 * screen with evaluate type 1/11/21; any other resource offers 跟读/朗读单词 and opens word reading
 * with speaking type 1/2 (the labels are entries 1.. of sentence_speek_type_options and
 * word_speek_type_options, as the homework list shows them).
 * <p>
 * The resource is the module's resource at moduleIndex, or the download record itself when there
 * is no module (a per-resource package).
 */
public class ResourceChoiceDialog extends Dialog {

    /** Resource type of sentences; other types are words. */
    private static final String RESOURCE_TYPE_SENTENCE = "992a5055-e9d0-453f-ab40-666b4d7030bb";
    /** Evaluate types of the sentence options, in the order of the array entries 1..3. */
    private static final int[] SENTENCE_EVALUATE_TYPES = {1, 11, 21};
    /** Speaking types of the word options, in the order of the array entries 1..2. */
    private static final int[] WORD_SPEAKING_TYPES = {1, 2};

    /**
     * The activity the practice screen is started from; its resources also supply the option label
     * arrays.
     */
    private final Activity activity;
    private final String workId;
    private final DownLoadInfo downLoadInfo;
    private final Module module;
    private final int moduleIndex;
    private final int requestCode;
    private final int serviceId;
    private final String classId;

    /**
     * Same as the full constructor with classId set to null.
     */
    public ResourceChoiceDialog(Activity activity, String workId, DownLoadInfo downLoadInfo, Module module,
                                int moduleIndex, String resourceType, int requestCode, int serviceId) {
        this(activity, workId, downLoadInfo, module, moduleIndex, resourceType, requestCode, serviceId, null);
    }

    /**
     * @param workId      the homework's id, "0" outside homework
     * @param requestCode the request code the practice screen is started with (-1: none)
     * @param serviceId   the service the resource is opened under (-1: none)
     * @param classId     the homework's class, null outside homework
     */
    public ResourceChoiceDialog(Activity activity, String workId, DownLoadInfo downLoadInfo, Module module,
                                int moduleIndex, String resourceType, int requestCode, int serviceId,
                                String classId) {
        super(activity, R.style.dialog);
        this.activity = activity;
        this.workId = workId;
        this.downLoadInfo = downLoadInfo;
        this.module = module;
        this.moduleIndex = moduleIndex;
        this.requestCode = requestCode;
        this.serviceId = serviceId;
        this.classId = classId;
        setContentView(R.layout.dialog_resource_choice);
        setCanceledOnTouchOutside(true);

        // Resolved here for the title line; openWordRead resolves it again for the version id.
        ModuleContent content = getModuleContent();
        // The module entry is preferred and the download record is used only when there is no
        // entry. With neither, the name is null and the title line is hidden below.
        String name = content != null ? content.getResourceName()
                : downLoadInfo != null ? downLoadInfo.getResourceName() : null;
        TextView nameText = (TextView) findViewById(R.id.tv_resource_choice_name);
        nameText.setText(name);
        nameText.setVisibility(name == null || name.length() == 0 ? View.GONE : View.VISIBLE);

        LinearLayout optionLayout = (LinearLayout) findViewById(R.id.ll_resource_choice_options);
        // resourceType is read only here and is not kept; it only decides which option set is
        // built. Only an exact match of the sentence type gets sentence options, and null or any
        // other value falls through to the word options.
        if (RESOURCE_TYPE_SENTENCE.equals(resourceType)) {
            String[] labels = activity.getResources().getStringArray(R.array.sentence_speek_type_options);
            for (int i = 0; i < SENTENCE_EVALUATE_TYPES.length; i++) {
                final int evaluateType = SENTENCE_EVALUATE_TYPES[i];
                // labels[i + 1] skips entry 0 of the array. The array therefore needs one more
                // entry than there are types (4 for sentences, 3 for words), or this throws
                // ArrayIndexOutOfBoundsException. Example: i = 2 takes entry 3 as the label and
                // evaluate type 21.
                addOption(optionLayout, labels[i + 1], new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the practice screen opens, so each tap leads
                        // to a single navigation.
                        dismiss();
                        openListenSpeak(evaluateType);
                    }
                });
            }
        } else {
            String[] labels = activity.getResources().getStringArray(R.array.word_speek_type_options);
            for (int i = 0; i < WORD_SPEAKING_TYPES.length; i++) {
                final int speakingType = WORD_SPEAKING_TYPES[i];
                addOption(optionLayout, labels[i + 1], new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        openWordRead(speakingType);
                    }
                });
            }
        }
        // Cancel only closes the dialog; a touch outside does the same because of
        // setCanceledOnTouchOutside(true).
        findViewById(R.id.tv_resource_choice_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Inflated with the list as parent but not attached (false), so the item's XML layout params
     * apply and addView attaches it exactly once.
     */
    private void addOption(LinearLayout optionLayout, String label, View.OnClickListener listener) {
        TextView option = (TextView) getLayoutInflater().inflate(R.layout.item_resource_choice_option,
                optionLayout, false);
        option.setText(label);
        option.setOnClickListener(listener);
        optionLayout.addView(option);
    }

    /**
     * The module's resource at moduleIndex, or null without a module or with an index out of its
     * list.
     */
    private ModuleContent getModuleContent() {
        // Covers every case without an entry: no module, a module without a list, or an index
        // outside 0..size-1. Callers then fall back to downLoadInfo.
        if (module == null || module.getResourceList() == null || moduleIndex < 0
                || moduleIndex >= module.getResourceList().size()) {
            return null;
        }
        return module.getResourceList().get(moduleIndex);
    }

    private void openListenSpeak(int evaluateType) {
        // No requirement and no work contents are passed, because the practice type comes from the
        // option the user tapped.
        EpaperNavigator.openListenSpeak(R.string.go_back, activity, workId, downLoadInfo, module,
                (RequirementContent) null, moduleIndex, evaluateType, requestCode, serviceId, classId, 0,
                (WorkContents) null);
    }

    private void openWordRead(int speakingType) {
        ModuleContent content = getModuleContent();
        // The version id uses the same fallback as the name: module entry, else download record,
        // else null.
        String versionId = content != null ? content.getVersionId()
                : downLoadInfo != null ? downLoadInfo.getVersionId() : null;
        EpaperNavigator.openWordRead(R.string.go_back, activity, workId, downLoadInfo, module,
                (RequirementContent) null, moduleIndex, speakingType, requestCode, classId, versionId,
                serviceId, false, (WorkContents) null);
    }
}
