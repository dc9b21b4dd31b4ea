/*
 * Renders one sub-question of a listen-and-speak resource inside a LinearLayout built from
 * listen_speak_question_layout. It shows a numbered title, the big stem, a small stem in either a
 * WebView or a TextView, tappable images and a list of option rows. bindQuestion fills the stem
 * and image part and returns the question type, which a caller can pass to renderOptions: type 1
 * builds lettered choice rows and type 3 builds numbered fill-in rows. Selection state
 * (selectedIndex, selectedOption, selectedOptionView) survives re-renders and changes on a row
 * click only after setAnswerable(true). showSoftInput, getBlankAnswer and disableInputs then work
 * on whatever rows optionsLayout holds.
 */
package com.caldario.epaper.modules.epaper.ui.newlistenspeak;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.dbbean.AnswerContent;
import com.caldario.epaper.modules.epaper.bean.Attachments;
import com.caldario.epaper.modules.epaper.bean.OptionDetail;
import com.caldario.epaper.modules.epaper.bean.OptionInfo;
import com.caldario.epaper.modules.epaper.bean.Questions;
import com.caldario.epaper.modules.epaper.bean.ResourceDetail;
import com.caldario.epaper.modules.epaper.util.ListenSpeakUtil;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.widget.ScaleScreenImageView;
import com.caldario.libs.utils.DeviceUtils;
import com.caldario.mobilelib.utils.DeviceUtil;
import com.caldario.mobilelib.utils.ImageLoaderHelper;
import com.caldario.mobilelib.utils.JumpManager;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 一题的内容布局
 *
 */
public class QuestionLayout extends LinearLayout
{
    private final String logTag = "QuestionLayout";
    protected TextView questionTitle;
    protected TextView answerCard;
    private TextView bigQuestionStem;
    private TextView childQuestionStem;
    protected TextView smallQuestionStemText;
    protected WebView smallQuestionStemWeb;
    protected LinearLayout imgContainer;
    protected LinearLayout optionsLayout;
    private View bigStemBackground;
    private View questionContentBackground;
    private View rootLayout;

    /**
     * The row that is highlighted now; the row click handler compares against it so that tapping
     * the highlighted row again does nothing.
     */
    protected View selectedOptionView = null;
    /**
     * Type 1 rows take their label from this array by list position, so 26 choice options is the
     * most it can label; a 27th would index past the end.
     */
    protected String[] optionLabels = new String[] {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    /**
     * A list position, with -1 meaning no row; it is changed only by setSelectedIndex or a row
     * click, never reset by renderOptions.
     */
    protected int selectedIndex = -1;
    protected OptionInfo selectedOption = null;
    /**
     * False by default, so row clicks change nothing until setAnswerable(true) is called.
     */
    private boolean answerable = false;

    /**
     * Each constructor inflates with this view as the root, so the layout's children attach
     * directly to it; initViews must run after inflation because it looks those children up by id.
     */
    public QuestionLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(
                R.layout.listen_speak_question_layout, this);
        initViews();
    }

    public QuestionLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(
                R.layout.listen_speak_question_layout, this);
        initViews();
    }

    public QuestionLayout(Context context)
    {
        super(context);
        LayoutInflater.from(getContext()).inflate(
                R.layout.listen_speak_question_layout, this);
        initViews();
    }

    /**
     * Caches the child views once and sets up the WebView: UTF-8 text, single-column layout and no
     * scrollbars.
     */
    private void initViews()
    {
        questionTitle = (TextView) findViewById(R.id.question_title);
        answerCard = (TextView) findViewById(R.id.tv_answer_card);
        bigQuestionStem = (TextView) findViewById(R.id.big_question_stem);
        smallQuestionStemText = (TextView) findViewById(R.id.small_question_stem_tv);
        smallQuestionStemWeb = (WebView) findViewById(R.id.small_question_stem);
        smallQuestionStemWeb.getSettings().setDefaultTextEncodingName(
                "utf-8");
        smallQuestionStemWeb.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        smallQuestionStemWeb.setVerticalScrollBarEnabled(false); //垂直不显示宽动条
        smallQuestionStemWeb.setVerticalScrollbarOverlay(false);
        smallQuestionStemWeb.setHorizontalScrollBarEnabled(false);//水平不显示动条
        smallQuestionStemWeb.setHorizontalScrollbarOverlay(false);
        // Colour 0 is fully transparent ARGB, so the stem WebView shows the layout's background
        // behind it.
        smallQuestionStemWeb.setBackgroundColor(0);
        childQuestionStem = (TextView) findViewById(R.id.child_quesion_stem);
        imgContainer = (LinearLayout) findViewById(R.id.img_container);
        optionsLayout = (LinearLayout) findViewById(R.id.question_options);
        bigStemBackground = findViewById(R.id.bg_big_stem);
        questionContentBackground = findViewById(R.id.bg_question_content);
        rootLayout = findViewById(R.id.root_question_layout);
    }

    /**
     * 绑定题目内容
     */
    public int bindQuestion(List<ResourceDetail> details, int parentPosition,
            int childPostion, View v)
    {
        // parentPosition must be a valid index into details, and the detail's template settings
        // must be non-null.
        ResourceDetail detail = details.get(parentPosition);
        String bigStem = detail.getTemplateSettings().getContent();
        showBigStem(bigStem, parentPosition, childPostion);
        List<Questions> questionsList = detail.getQuestions();
        // Stays -1 when the detail has no questions; renderOptions builds no rows for -1.
        int questionType = -1;
        if (questionsList != null && !questionsList.isEmpty())
        {
            Questions questions = questionsList.get(childPostion);
            questionType = questions.getType();
            // Clears the previous question's pictures before anything new is added.
            clearImages();
            // Only type 7 shows its own small stem and trunk images; a sort "3" with body "Listen"
            // becomes the stem "3、Listen".
            if (questionType == 7)
            {
                OptionDetail trunk = questions.getTrunk();
                String sort = questions.getSort();
                String smallStem = trunk.getBody();
                if (questions.getSort() != null && !"".equals(sort))
                {
                    smallStem = sort + "、" + smallStem;
                }
                setSmallQuestionStem(smallStem);
                // Hides v once the trunk has at least one image.
                showTrunkImages(trunk, v);
            }
            else
            {
                // 清除小题干的内容和小题干中带的图片
                setImageContainerVisibility(View.GONE);
                setSmallQuestionStem(null);
            }
        }
        return questionType;
    }

    
    /**
     * 展示大题干
     */
    public void showBigStem(String stem, int parentPosition, int childPostion)
    {
        // The title is set even when the stem is empty and hidden.
        setQuestionTitle(parentPosition, childPostion);
        // An empty stem hides the view but leaves its old text in place.
        if (TextUtils.isEmpty(stem))
        {
            bigQuestionStem.setVisibility(GONE);
        }
        else
        {
            bigQuestionStem.setText(stem);
            bigQuestionStem.setVisibility(VISIBLE);
        }
    }

    /**
     * 展示小题干
     */
    public void setSmallQuestionStem(String smallStem)
    {
        // Null or empty input hides both stem views and returns, so no stale stem stays visible.
        if (TextUtils.isEmpty(smallStem))
        {
            smallQuestionStemWeb.setVisibility(View.GONE);
            smallQuestionStemText.setVisibility(View.GONE);
            return;
        }
        // Tables, images and blank placeholders need the WebView; any other text goes to the
        // TextView through Html.fromHtml. Either way exactly one of the two views ends up visible.
        if (smallStem.contains("<table") || smallStem.contains("<img")
                || smallStem.contains("{#blank#}"))
        {
            // 对html标签的处理
            String smallStemHtml = ListenSpeakUtil.wrapHtml(smallStem);
            smallQuestionStemWeb.loadDataWithBaseURL(null, smallStemHtml,
                    "text/html; charset=utf-8", "utf-8",
                    null);
            smallQuestionStemWeb.setVisibility(View.VISIBLE);
            smallQuestionStemText.setVisibility(View.GONE);
        }
        else
        {
            // 处理处理带有》》标签等特殊符号，以及回车换行等问题
            String newSmallStem = ListenSpeakUtil.formatStem(smallStem);
            smallQuestionStemText.setText(Html.fromHtml(newSmallStem));
            smallQuestionStemText.setVisibility(View.VISIBLE);
            smallQuestionStemWeb.setVisibility(View.GONE);
        }
    }

    /**
     * 填空题题干的显示
     *
     */
    public void showChildStem(String smallStem, boolean isBlank)
    {
        // The child stem is parsed as HTML; isBlank also hides both small-stem views so only this
        // stem shows. When isBlank is false they keep whatever visibility they had.
        if (TextUtils.isEmpty(smallStem))
        {
            childQuestionStem.setVisibility(GONE);
        }
        else
        {
            childQuestionStem.setText(Html.fromHtml(smallStem));
            childQuestionStem.setVisibility(VISIBLE);

            if (isBlank)
            {
                // 有填空题，隐藏干扰
                smallQuestionStemWeb.setVisibility(GONE);
                smallQuestionStemText.setVisibility(GONE);
            }
        }
    }

    public void setQuestionTitle(int parentPosition, int childPostion)
    {
        // Positions are zero-based: parent 0 and child 1 pass toSerialNumber(1) and "2" into the
        // question_title string resource.
        String serialNumberStr = DeviceUtil.toSerialNumber(parentPosition + 1);
        String childNumberStr = String.valueOf(childPostion + 1);
        String title = this.getContext()
                .getString(R.string.question_title,
                        serialNumberStr, childNumberStr);
        questionTitle.setText(title);
    }

    public void setTitleVisibility(int visibility)
    {
        questionTitle.setVisibility(visibility);
    }

    public void setShowTotalTime(String value)
    {
        answerCard.setText(value);
    }

    public void setAnswerCardOnClickListener(OnClickListener l)
    {
        // The answer card becomes visible only here, when a click listener is attached;
        // setShowTotalTime changes its text alone.
        answerCard.setVisibility(VISIBLE);
        answerCard.setOnClickListener(l);
    }

    public void setAnswerCardOnLongClickListener(OnLongClickListener l) {
        answerCard.setOnLongClickListener(l);
    }

    /**
     * position is the index in paths that the preview opens at. The click copies paths into a new
     * list at tap time, so the preview shows the list as it stands when the image is tapped.
     */
    public void addImageItem(final String picUrl, final int position,
            final List<String> paths)
    {
        ScaleScreenImageView imgView = (ScaleScreenImageView) View
                .inflate(getContext(),
                        R.layout.item_listen_speak_img, null);

        imgView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Needs the view's context to be an Activity, or the cast throws.
                JumpManager.jumpToImagePreview((Activity) getContext(),
                        R.string.listen_speak,
                        new ArrayList<String>(paths), position);
            }
        });

        // The decode target is the screen width by the word_pic_height dimension.
        int width = DeviceUtils.getScreenWdith();
        int height = getResources().getDimensionPixelSize(R.dimen.word_pic_height);
        ImageSize size = new ImageSize(width, height);
        if (imgView != null)
        {
            // Loaded off the UI thread; the view shows the picture once it is there.
            ImageLoaderHelper.getInstance().displayImage(picUrl, imgView, size, null, null);
        }

        // Adding any image forces the container visible, whatever visibility was set before.
        imgContainer.setVisibility(VISIBLE);
        imgContainer.addView(imgView);

    }

    public void clearImages()
    {
        imgContainer.removeAllViews();
    }

    public void setImageContainerVisibility(int visibility)
    {
        imgContainer.setVisibility(visibility);
    }

    /**
     * Hides the options as well as emptying them; renderOptions empties the layout but makes it
     * visible only when a row is added, so with no rows it keeps its earlier visibility.
     */
    public void clearOptions()
    {
        optionsLayout.removeAllViews();
        optionsLayout.setVisibility(View.GONE); //  设置选项不可见
    }

    /**
     * Takes a position in the option list; call it before renderOptions to have that row
     * highlighted and returned.
     */
    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

	/**
	 * Only types 1 and 3 produce rows; any other type just empties the layout. Each row inflates
	 * item_listen_speak_view and puts the item_listen_speak_body label, text field and image
	 * inside it.
	 */
	public OptionInfo renderOptions(List<OptionInfo> optionlist, int questionType)
    {
        optionsLayout.removeAllViews(); // 选项布局中的所有view都删除
        // selectedIndex is kept on purpose, so a re-render highlights the row chosen before and
        // selectedOption is that row's option.
        selectedOptionView = null;
        selectedOption = null;
        if (questionType == 1
                || questionType == 3)
        {
            LinearLayout.LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int margin = DeviceUtils.dip2px(3);
            layoutParams.setMargins(0, margin, 0, margin);

            // A null list yields no rows.
            for (int i = 0; optionlist != null && i < optionlist.size(); i++)
            {
                final int index = i;
                final OptionInfo option = optionlist.get(i);
                /*
                 * 包含三个view  分别为选项号、选项内容和选项图片
                 */
                final View optionView = View.inflate(getContext(),
                        R.layout.item_listen_speak_view, null);
                LinearLayout ownerLayout = (LinearLayout) optionView
                        .findViewById(R.id.item_ls_view);

                // Inflating with ownerLayout as the root attaches the body to it and returns
                // ownerLayout itself, so the lookups below search the whole row.
                LinearLayout itemBody = (LinearLayout) View.inflate(
                        getContext(),
                        R.layout.item_listen_speak_body,
                        ownerLayout);

                final Button buttonLabel = (Button) itemBody
                        .findViewById(R.id.item_left_btn);
                final EditText optionDetail = (EditText) itemBody
                        .findViewById(R.id.item_options_tv);
                ImageView optionImg = (ImageView) itemBody
                        .findViewById(R.id.item_img);

                // Restores the highlight from selectedIndex; in the loop only the matching row
                // sets selectedOptionView and selectedOption.
                if (selectedIndex == index)
                {
                    optionView.setSelected(true);
                    buttonLabel.setSelected(true);
                    selectedOptionView = optionView;
                    selectedOption = option;
                }
                else
                {
                    optionView.setSelected(false);
                    buttonLabel.setSelected(false);
                }
                // Only type 1 rows take taps; a disabled row ignores touches, but performClick
                // from the label still runs its listener, and the answerable check then decides.
                optionView.setEnabled(questionType == 1);

                // The label button would take the tap itself, so it forwards the tap to the row's
                // own click handler.
                buttonLabel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        optionView.performClick();
                    }
                });

                optionView.setOnClickListener(new View.OnClickListener()
                {
					@Override
                    public void onClick(View v)
                    {
                        // Clicking the highlighted row, or any click while not answerable, changes
                        // nothing; there is no way to clear a choice by clicking.
                        if (!v.equals(selectedOptionView) && answerable)
                        {
                            if (selectedOptionView != null)
                            {
                                selectedOptionView.setSelected(false);
                                buttonLabel.setSelected(false);
                            }
                            selectedOption = option;
                            selectedIndex = index;
                            optionView.setSelected(true);
                            buttonLabel.setSelected(true);
                            selectedOptionView = optionView;
                        }
                    }
                });

                // 编号文字设置
                // 暂时只考虑一个option里面只有一个value

                if (option == null || option.getValue() == null
                        || option.getValue().isEmpty()
                        || option.getValue().get(0) == null
                        || option.getValue().get(0).getBody() == null)
                {
                    // A skipped option still gets its listeners built, but its row is never added,
                    // so row positions in optionsLayout can differ from list positions.
                    continue;
                }
                // Only the first value of an option is shown.
                final OptionDetail firstValue = option.getValue().get(0);
                String body = firstValue.getBody();
                // Type 1 is a choice row: row 2 gets label "C", an empty body hides the text
                // field, and the field stays disabled so it only displays.
                if (questionType == 1)
                {
                    // 编号ABCD。。。
                    buttonLabel.setText(optionLabels[i]);

                    // 选项内容
                    if (!TextUtils.isEmpty(body))
                    {
                        optionDetail.setText(body);
                    }
                    else
                    {
                        optionDetail.setVisibility(GONE);
                    }
                    optionDetail.setEnabled(false);
                }
                else
                {
                    // Type 3 is a fill-in row: the field starts empty and disabled until
                    // showSoftInput enables it. The label is the option's sort, or the 1-based
                    // position when sort is empty.
                    optionDetail.setEnabled(false);
                    // 编号=sort
                    if (option.getSort() != null && !"".equals(option.getSort()))
                    {
                        buttonLabel.setText(option.getSort());
                    }
                    else
                    {
                        buttonLabel.setText(String.valueOf(i + 1));
                    }
                    // 设置编号文字的属性
                    buttonLabel.setTextColor(getResources().getColor(
                            R.color.default_text_color));
                    // Transparent, so the number shows as plain text rather than as a button.
                    buttonLabel.setBackgroundColor(0);// 不带颜色

                    // 选项内容    正确答案设置
                    optionDetail.setText("");
                    // The body is kept as the tag; getBlankAnswer reads it back as the reference
                    // answer.
                    optionDetail.setTag(body);
                    optionDetail.setSingleLine();
                    // A fixed width of 200 dp.
                    int width = DeviceUtils.dip2px(200);
                    optionDetail.setWidth(width);
                }
                // 选项图片
                Attachments ats;
                // Only the first attachment is considered, and only file type 1 gets an image
                // shown; any other type leaves no picture on the row.
                List<Attachments> attachmentsList = firstValue
                        .getAttachments();
                if (attachmentsList != null && !attachmentsList.isEmpty())
                {
                    ats = attachmentsList.get(0);
                    final String url = ats.getUrl();
                    if (!TextUtils.isEmpty(url))
                    {
                        switch (ats.getFileType())
                        {
                        case 1:
                            // Tapping the option picture previews that one image alone, at index
                            // 0.
                            optionImg.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    ArrayList<String> images = new ArrayList<String>();
                                    images.add(FilePaths.getFileUrl(url));
                                    JumpManager.jumpToImagePreview((Activity) getContext(),
                                            R.string.listen_speak,
                                            images, 0);
                                }
                            });
                            ImageLoader.getInstance().displayImage(FilePaths.getFileUrl(url),
                                    optionImg);
                            optionImg.setVisibility(View.VISIBLE);
                            break;

                        }
                    }
                }
                
                // The layout becomes visible only once a row is actually added.
                optionsLayout.setVisibility(View.VISIBLE); //  设置选项可见
                optionsLayout.addView(optionView); //  将选择的view一行一行添加到optionsLayout中
                // The last list position shows the item_line divider; if that option was skipped,
                // no added row shows it.
                if (i == optionlist.size() - 1)
                {
                    View itemline = optionView
                            .findViewById(R.id.item_line);
                    itemline.setVisibility(VISIBLE);
                }
            }
        }
        // Returns the option of the row highlighted from selectedIndex, or null when none is; a
        // later click on a row sets selectedOption.
        return selectedOption;
    }

    /*
     * 弹出软键盘，如果题干下无选项时，需要进行拉起软键盘
     */
    public void showSoftInput()
    {
        // First enables the text field in every row so all blanks can be typed into, then focuses
        // the first row's field and toggles the keyboard.
        Log.d(logTag, "#######showSoftInput########");
        int optionCount = optionsLayout.getChildCount();
        for (int i = 0; i < optionCount; i++)
        {
            View choiceOption = optionsLayout.getChildAt(i);
            EditText optionDetail = (EditText) choiceOption
                    .findViewById(R.id.item_options_tv);
            optionDetail.setEnabled(true);
        }

        // Null when optionsLayout has no rows, in which case no focus or keyboard is requested.
        View choiceOption = optionsLayout.getChildAt(0);
        if (choiceOption != null)
        {
            EditText optionDetail = (EditText) choiceOption
                    .findViewById(R.id.item_options_tv);
            optionDetail.setEnabled(true);
            InputMethodManager inputMethodManager = (InputMethodManager) optionDetail
                    .getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            if (optionDetail != null)
            {
                optionDetail.setFocusable(true);
                optionDetail.setFocusableInTouchMode(true);
                optionDetail.requestFocus();
                Log.d(logTag, "#######inputMethodManager showSoftInput########");
                // toggleSoftInput flips the keyboard's state, so calling this while the keyboard
                // is already showing can hide it.
                inputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public LinearLayout getOptionsLayout()
    {
        return optionsLayout;
    }

    /**
     * 小题干图片展示
     *
     */
    public void showTrunkImages(OptionDetail trunk, final View v)
    {
        // trunk must be non-null. Images are added as they are found, all sharing one paths list,
        // and non-image attachments are skipped.
        List<Attachments> attachmentsList = trunk.getAttachments();
        List<String> paths = new ArrayList<String>();
        clearImages();
        if (attachmentsList != null && !attachmentsList.isEmpty())
        {
            Attachments ats = null;
            for (int j = 0; j < attachmentsList.size(); j++)
            {
                ats = attachmentsList.get(j);
                if (ats == null)
                {
                    continue;
                }
                String url = ats.getUrl();
                if (!TextUtils.isEmpty(url))
                {
                    switch (ats.getFileType())
                    {
                    case 1:
                        // The first image, whatever attachments come before it, hides v.
                        if (paths.isEmpty())
                        {
                            v.setVisibility(GONE);
                            setImageContainerVisibility(View.VISIBLE);
                        }
                        String path = FilePaths.getFileUrl(url);
                        paths.add(path);
                        // paths already holds this image, so the preview list grows as each image
                        // is added, and the preview opens at this image's place in it.
                        addImageItem(path, paths.size() - 1, paths);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 题干的图片展示
     *
     */
    public void showDetailImages(OptionDetail detail, final View v)
    {
        // Gathers every image URL first and only then adds views, so each image's preview gets the
        // complete list; with two images, tapping the second opens the preview at index 1 of both.
        List<Attachments> attachmentsList = detail.getAttachments();
        List<String> voices = new ArrayList<String>();
        if (attachmentsList != null && !attachmentsList.isEmpty())
        {
            Attachments ats = null;
            List<String> paths = new ArrayList<String>();
            for (int j = 0; j < attachmentsList.size(); j++)
            {
                ats = attachmentsList.get(j);
                if (ats == null)
                {
                    continue;
                }
                String url = ats.getUrl();
                if (!TextUtils.isEmpty(url))
                {
                    switch (ats.getFileType())
                    {
                    case 1:
                        paths.add(FilePaths.getFileUrl(url));
                        break;
                    case 2:
                        voices.add(FilePaths.getFileUrl(url));
                        break;
                    }
                }
            }
            if (!paths.isEmpty())
            {
                // Existing images are cleared only when this detail has images of its own, so a
                // detail without images leaves the current pictures in place.
                clearImages();
                for (int j = 0; j < paths.size(); j++)
                {
                    if (j == 0)
                    {
                        // v is hidden and the container shown once, on the first image.
                        v.setVisibility(GONE);
                        setImageContainerVisibility(View.VISIBLE);
                    }
                    String path = paths.get(j);
                    addImageItem(path, j, paths);
                }
            }
        }
    }

    /**
     * 获取填空题答案details
     *
     * @return answer
     */
    public List<AnswerContent> getBlankAnswer()
    {
        // Builds one answer per row in layout order: sid is the row's position in optionsLayout,
        // refAnswer is the tag renderOptions set, and content is the trimmed typed text.
        int optionCount = optionsLayout.getChildCount();
        List<AnswerContent> orderAnswers = new ArrayList<AnswerContent>();
        // 填空题
        for (int i = 0; i < optionCount; i++)
        {
            View option = optionsLayout.getChildAt(i);
            final EditText optionDetail = (EditText) option
                    .findViewById(R.id.item_options_tv);
            if (optionDetail != null)
            {
                String content = "";
                String refAnswer = optionDetail.getTag().toString().trim();
                AnswerContent answer = new AnswerContent();
                answer.setSid(i);
                answer.setRefAnswer(refAnswer);
                // Blank input is stored as an empty string rather than left unset.
                if (!TextUtils.isEmpty(optionDetail.getText()))
                {
                    content = optionDetail.getText().toString().trim();
                    answer.setContent(content);
                }
                else
                {
                    answer.setContent("");
                }
                orderAnswers.add(answer);
            }
        }
        // Returns null rather than an empty list when there are no rows.
        return (orderAnswers.size() > 0 ? orderAnswers : null);
    }

    /**
     * 不可修改答案
     */
    public void disableInputs()
    {
        // Turns off every row's text field so typed answers can no longer be changed;
        // showSoftInput turns them back on.
        int optionCount = optionsLayout.getChildCount();
        EditText optionDetail = null;
        for (int i = 0; i < optionCount; i++)
        {
            // 填空题
            View option = optionsLayout.getChildAt(i);
            optionDetail = (EditText) option
                    .findViewById(R.id.item_options_tv);
            if (optionDetail != null)
            {
                optionDetail.setEnabled(false);
            }
        }
    }

    /**
     * The option of the highlighted row, or null when none is highlighted.
     */
    public OptionInfo getChoicOptionInfo()
    {

        return selectedOption;
    }

    public void setAnswerable(boolean answerable)
    {
        this.answerable = answerable;

    }
    
    /**
     * Swaps emphasis: highlighted puts black text on a white background for the big stem and greys
     * the question text. The other state does the reverse.
     */
    public void setBigStemHighLight(boolean highLight)
    {
        if (highLight)
        {
            bigQuestionStem.setTextColor(getResources().getColor(
                    R.color.black));
            bigStemBackground.setBackgroundColor(getResources().getColor(
                    R.color.white));
            questionContentBackground.setBackgroundColor(getResources()
                    .getColor(R.color.layer_bg_));
            childQuestionStem
                    .setTextColor(getResources().getColor(
                            R.color.light_gray8));
            smallQuestionStemText.setTextColor(getResources().getColor(
                    R.color.light_gray8));
        }
        else
        {
            bigQuestionStem.setTextColor(getResources().getColor(
                    R.color.light_gray8));
            bigStemBackground.setBackgroundColor(getResources().getColor(
                    R.color.layer_bg_));
            questionContentBackground.setBackgroundColor(getResources()
                    .getColor(R.color.white));
            childQuestionStem.setTextColor(getResources().getColor(
                    R.color.black));
            smallQuestionStemText.setTextColor(getResources().getColor(
                    R.color.black));
        }

    }

    /**
     * Returns the big stem's current text, or an empty string when it has none.
     */
    public String getBigStem()
    {
        String stem = "";
        if (TextUtils.isEmpty(bigQuestionStem.getText())
                || bigQuestionStem.getText() == null)
        {
            stem = "";
        }
        else
        {
            stem = bigQuestionStem.getText().toString();
        }
        return stem;
    }
}
