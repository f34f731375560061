/*
 * Toolbar view that drives a rich-text editor inside a WVJBWebView by building JavaScript strings,
 * mostly calls to current_editor.execCommand, and passing them to evaluateJavascript. Clicks, the
 * three seek bars and the color grid each turn into such a command, so setWebView must be called
 * before the user can touch any control. The selected state of views doubles as the controller's
 * state: one of three color-target buttons picks the execCommand name for colors, and one of three
 * tab icons matches the single visible panel in rlBottomContainer. Panel changes first hide the
 * soft keyboard and then run through SchedulerManager after a delay of 200.
 */
package com.syvetix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvetix.app.R;
import com.syvetix.app.scheduler.SchedulerManager;
import com.syvetix.app.ui.article_new.ColorsAdapter;
import com.syvetix.app.ui.article_new.CreateActivity;
import com.syvetix.app.ui.base.BaseActivity;
import com.syvetix.app.util.ScreenUtil;
import com.syvetix.app.util.ToastUtil;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class WebEditorController extends FrameLayout {

    @BindView(R.id.ivMiddleLine)
    public ImageView ivMiddleLine;
    @BindView(R.id.ivUnderline)
    public ImageView ivUnderline;
    @BindView(R.id.ivTextSize)
    public ImageView ivTextSize;
    @BindView(R.id.ivTextSetting)
    public ImageView ivTextSetting;
    @BindView(R.id.ivOtherMng)
    public ImageView ivOtherMng;
    @BindView(R.id.rlBottomContainer)
    public RelativeLayout rlBottomContainer;
    @BindView(R.id.llTopContainer)
    public LinearLayout llTopContainer;
    @BindView(R.id.rlTabTextSize)
    public LinearLayout rlTabTextSize;
    @BindView(R.id.rlTabTextSetting)
    public LinearLayout rlTabTextSetting;
    @BindView(R.id.rlTabOtherMng)
    public LinearLayout rlTabOtherMng;
    @BindView(R.id.ivImport)
    public ImageView ivImport;
    @BindView(R.id.ivImgUpd)
    public ImageView ivImgUpd;
    @BindView(R.id.ivLink)
    public ImageView ivLink;
    @BindView(R.id.ivKeyboard)
    public ImageView ivKeyboard;
    @BindView(R.id.ivItalic)
    public ImageView ivItalic;
    @BindView(R.id.ivBold)
    public ImageView ivBold;
    @BindView(R.id.tvTextSize)
    public TextView tvTextSize;

    @BindView(R.id.ivSizeUp)
    public ImageView ivSizeUp;
    @BindView(R.id.ivSizeDown)
    public ImageView ivSizeDown;
    @BindView(R.id.sb1)
    public SeekBar sb1;
    @BindView(R.id.sb2)
    public SeekBar sb2;
    @BindView(R.id.sb3)
    public SeekBar sb3;
    @BindView(R.id.ivDivider)
    public ImageView ivDivider;


    @BindView(R.id.ivTxtAlignLeft)
    public ImageView ivTxtAlignLeft;
    @BindView(R.id.ivTxtAlignMiddle)
    public ImageView ivTxtAlignMiddle;
    @BindView(R.id.ivTxtAlignRight)
    public ImageView ivTxtAlignRight;
    @BindView(R.id.ivTxtAlignLeftRight)
    public ImageView ivTxtAlignLeftRight;


    @BindView(R.id.ivTxtListO)
    public ImageView ivTxtListO;
    @BindView(R.id.ivTxtListN)
    public ImageView ivTxtListN;
    @BindView(R.id.ivQuot)
    public ImageView ivQuot;
    @BindView(R.id.tvSbText1)
    public TextView tvSbText1;
    @BindView(R.id.tvSbText2)
    public TextView tvSbText2;
    @BindView(R.id.tvSbText3)
    public TextView tvSbText3;
    @BindView(R.id.ivTxtIndent)
    public ImageView ivTxtIndent;
    @BindView(R.id.ivCode)
    public ImageView ivCode;
    @BindView(R.id.ivClear)
    public ImageView ivClear;


    @BindView(R.id.btnTextDefault)
    public Button btnTextDefault;
    @BindView(R.id.btnTextCustom)
    public Button btnTextCustom;
    @BindView(R.id.gvColors)
    public GridView gvColors;
    @BindView(R.id.ivUndo)
    public ImageView ivUndo;
    @BindView(R.id.ivRedo)
    public ImageView ivRedo;
    @BindView(R.id.btnStyleColor)
    public Button btnStyleColor;
    @BindView(R.id.btnFontBg)
    public Button btnFontBg;
    @BindView(R.id.btnFontColor)
    public Button btnFontColor;
    /**
     * Target of every command sent; it stays null until setWebView is called.
     */
    private WVJBWebView webView;
    /**
     * Adapter of the color grid; its selected color is read at click time, not cached here.
     */
    private ColorsAdapter colorsAdapter;
    /**
     * Kept so later clicks can cast it to BaseActivity or CreateActivity for keyboard and
     * image-dialog calls.
     */
    private Context mContext;

    public void setWebView(WVJBWebView webView) {
        this.webView = webView;
    }

    /**
     * All three constructors funnel into init, so inflation and listener setup happen whichever
     * one the layout system uses.
     */
    public WebEditorController(Context context) {
        super(context);
        init(context);
    }

    public WebEditorController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebEditorController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the controller layout, binds the fields, wires the seek bars and color grid, and
     * sets the starting selections.
     */
    private void init(Context context) {
        mContext = context;
        // Inflated with attachToRoot false and then added by hand, so the layout's root becomes a
        // single child of this FrameLayout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_editor_controller, this, false);
        // Binding to the inflated view must come before the listener setup below, since sb1,
        // gvColors and the other fields are null until ButterKnife fills them.
        ButterKnife.bind(this, view);
        addView(view);

        sb1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Letter spacing is progress divided by 4, so progress 6 shows and sends 1.5.
                tvSbText1.setText(String.valueOf(progress / 4F));
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvSbText1.getLayoutParams();
                // Slides the value label along the track: with a 600 px bar and a 90 px offset
                // from dip2px(30), progress 10 gives (600 - 90) * 10 / 20 = 255 px, using integer
                // arithmetic.
                params.leftMargin = (sb1.getWidth() - ScreenUtil.dip2px(30F)) * progress / 20;
                tvSbText1.setLayoutParams(params);

                webView.evaluateJavascript("current_editor.execCommand( 'letterspacing'," + (progress / 4F) + ");");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sb2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Row spacing starts at 1, so progress 0 is 1.0 and progress 4 is 2.0.
                tvSbText2.setText(String.valueOf(progress / 4F + 1F));
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvSbText2.getLayoutParams();
                // Same label placement as sb1 but divided by 16 instead of 20.
                params.leftMargin = (sb2.getWidth() - ScreenUtil.dip2px(30F)) * progress / 16;
                tvSbText2.setLayoutParams(params);

                // Row spacing is applied as two commands, one for 'top' and one for 'bottom', each
                // with the value quoted as a string.
                webView.evaluateJavascript("current_editor.execCommand( 'rowspacing','" + (progress / 4F + 1F) + "', 'top');");
                webView.evaluateJavascript("current_editor.execCommand( 'rowspacing','" + (progress / 4F + 1F) + "', 'bottom');");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sb3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Padding uses the raw progress with no scaling, and the label shows it as an
                // integer.
                tvSbText3.setText(String.valueOf(progress));
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvSbText3.getLayoutParams();
                // Label offset divides by 50, so the label reaches the far end of the usable width
                // when progress equals 50.
                params.leftMargin = (sb3.getWidth() - ScreenUtil.dip2px(30F)) * progress / 50;
                tvSbText3.setLayoutParams(params);

                webView.evaluateJavascript("current_editor.execCommand( 'outpadding'," + progress + ");");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        colorsAdapter = new ColorsAdapter(mContext);
        gvColors.setAdapter(colorsAdapter);

        // Font color is the starting color target, so getColorType returns "forecolor" until
        // another target button is pressed.
        btnFontColor.setSelected(true);

        ivSizeDown.setSelected(true);

        // The color type is worked out when the swatch is clicked, so switching targets between
        // clicks changes which command the next color goes to.
        colorsAdapter.setOnColorClickListener(v -> onColorSelected(getColorType(), colorsAdapter.getSelectedColor()));
    }

    /**
     * Maps the selected target button to the editor command name, checking font color first, then
     * style color, then background; with none selected it returns an empty string.
     */
    private String getColorType() {
        return btnFontColor.isSelected() ? "forecolor" : btnStyleColor.isSelected() ? "csscolor" : btnFontBg.isSelected() ? "backcolor" : "";
    }

    @OnClick({R.id.btnTextDefault, R.id.btnTextCustom, R.id.ivUndo, R.id.ivRedo, R.id.btnStyleColor, R.id.btnFontBg,
            R.id.btnFontColor, R.id.ivTxtAlignLeft, R.id.ivTxtAlignRight, R.id.ivTxtAlignMiddle, R.id.ivTxtAlignLeftRight,
            R.id.ivTxtListO, R.id.ivTxtListN, R.id.ivQuot, R.id.ivTxtIndent, R.id.ivCode, R.id.ivClear, R.id.ivMiddleLine,
            R.id.ivUnderline, R.id.ivKeyboard, R.id.ivImgUpd, R.id.ivImport, R.id.ivLink, R.id.ivBold, R.id.ivItalic,
            R.id.ivOtherMng, R.id.ivTextSetting, R.id.ivTextSize, R.id.ivSizeDown, R.id.ivSizeUp, R.id.ivDivider,
            R.id.tvTextSize})
    public void onViewClicked(View view) {
        // Single dispatcher for every bound clickable view; the id decides which command is sent
        // or which panel is shown.
        switch (view.getId()) {
            case R.id.btnTextDefault:
                String type = getColorType();
                String color = "";
                // Only font color and background have defaults, black and white; for the style
                // color target the color stays an empty string.
                if ("forecolor".equals(type)) color = "#000000";
                if ("backcolor".equals(type)) color = "#ffffff";
                onColorSelected(type, color);
                break;
            case R.id.btnTextCustom:
                ConfirmDialog dialog = new ConfirmDialog(mContext);
                dialog.setCancelable(true);
                dialog.setTitle("自定义颜色");
                dialog.showEditText();
                dialog.setOkListener(v -> {
                    dialog.dismiss();
                    // Prefixes the typed text with "#" after escaping it, so typing ff0000 sends
                    // '#ff0000' as the color argument.
                    onColorSelected(getColorType(), "#" + escapeJs(dialog.getText()));
                });
                dialog.show();
                break;
            case R.id.ivUndo:
                webView.evaluateJavascript("current_editor.execCommand( 'undo' );");
                break;
            case R.id.ivRedo:
                webView.evaluateJavascript("current_editor.execCommand( 'redo' );");
                break;
            case R.id.btnStyleColor:
                // These three buttons act as a radio group: each selects itself and clears the
                // other two, which is the state getColorType reads.
                btnFontColor.setSelected(false);
                btnFontBg.setSelected(false);
                btnStyleColor.setSelected(true);
                break;
            case R.id.btnFontBg:
                btnFontColor.setSelected(false);
                btnFontBg.setSelected(true);
                btnStyleColor.setSelected(false);
                break;
            case R.id.btnFontColor:
                btnFontColor.setSelected(true);
                btnFontBg.setSelected(false);
                btnStyleColor.setSelected(false);
                break;
            case R.id.ivTxtAlignLeft:
                // Alignment icons also form a radio group, so only the chosen alignment stays
                // highlighted before its justify command is sent.
                ivTxtAlignLeft.setSelected(true);
                ivTxtAlignMiddle.setSelected(false);
                ivTxtAlignRight.setSelected(false);
                ivTxtAlignLeftRight.setSelected(false);
                webView.evaluateJavascript("current_editor.execCommand('justify', 'left');");
                break;
            case R.id.ivTxtAlignRight:
                ivTxtAlignLeft.setSelected(false);
                ivTxtAlignMiddle.setSelected(false);
                ivTxtAlignRight.setSelected(true);
                ivTxtAlignLeftRight.setSelected(false);
                webView.evaluateJavascript("current_editor.execCommand('justify', 'right');");
                break;
            case R.id.ivTxtAlignMiddle:
                ivTxtAlignLeft.setSelected(false);
                ivTxtAlignMiddle.setSelected(true);
                ivTxtAlignRight.setSelected(false);
                ivTxtAlignLeftRight.setSelected(false);
                webView.evaluateJavascript("current_editor.execCommand('justify', 'center');");
                break;
            case R.id.ivTxtAlignLeftRight:
                ivTxtAlignLeft.setSelected(false);
                ivTxtAlignMiddle.setSelected(false);
                ivTxtAlignRight.setSelected(false);
                ivTxtAlignLeftRight.setSelected(true);
                webView.evaluateJavascript("current_editor.execCommand('justify', 'justify');");
                break;
            case R.id.ivTxtListO:
                webView.evaluateJavascript("current_editor.execCommand('insertorderedlist', 'decimal');");
                break;
            case R.id.ivTxtListN:
                webView.evaluateJavascript("current_editor.execCommand('insertunorderedlist', 'circle');");
                break;
            case R.id.ivQuot:
                webView.evaluateJavascript("current_editor.execCommand( 'blockquote');");
                break;
            case R.id.ivTxtIndent:
                webView.evaluateJavascript("current_editor.execCommand('indent');");
                break;
            case R.id.ivDivider:
                webView.evaluateJavascript("current_editor.execCommand( 'horizontal' );");
                break;
            // Switches the editor to source mode and then collapses the bottom panels.
            case R.id.ivCode:
                webView.evaluateJavascript("current_editor.execCommand( 'source');");
                hideEditor();
                break;
            case R.id.ivClear:
                showClearDialog();
                break;
            case R.id.ivMiddleLine:
                webView.evaluateJavascript("current_editor.execCommand('strikethrough');");
                // Strikethrough and underline flip their own icon state instead of asking the
                // editor, so the icon follows the button presses rather than the formatting at the
                // cursor.
                ivMiddleLine.setSelected(!ivMiddleLine.isSelected());
                break;
            case R.id.ivUnderline:
                webView.evaluateJavascript("current_editor.execCommand('underline');");
                ivUnderline.setSelected(!ivUnderline.isSelected());
                break;
            case R.id.ivKeyboard:
                // Runs only when the host is a BaseActivity; otherwise the click does nothing.
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).hideInputMethod();
                    // After the keyboard is hidden, every panel is closed, all tab icons cleared
                    // and the whole controller hidden, unlike hideEditor, which leaves the
                    // controller shown.
                    SchedulerManager.getScheduler().addJob(200, () -> {
                        rlBottomContainer.setVisibility(GONE);
                        rlTabOtherMng.setVisibility(GONE);
                        rlTabTextSetting.setVisibility(GONE);
                        rlTabTextSize.setVisibility(GONE);
                        ivTextSize.setSelected(false);
                        ivTextSetting.setSelected(false);
                        ivOtherMng.setSelected(false);
                        setVisibility(GONE);
                    });
                }
                break;
            case R.id.ivImgUpd:
                // Only a CreateActivity host opens the image dialog; other hosts ignore this
                // click.
                if (mContext instanceof CreateActivity) {
                    CreateActivity articleNewActivity = (CreateActivity) mContext;
                    articleNewActivity.showImgDialog();
                    articleNewActivity.hideInputMethod();
                    SchedulerManager.getScheduler().addJob(200, () -> {
                        rlBottomContainer.setVisibility(GONE);
                        rlTabOtherMng.setVisibility(GONE);
                        rlTabTextSetting.setVisibility(GONE);
                        rlTabTextSize.setVisibility(GONE);
                        ivTextSize.setSelected(false);
                        ivTextSetting.setSelected(false);
                        ivOtherMng.setSelected(false);
                        setVisibility(GONE);
                    });
                }
                break;
            case R.id.ivImport:
                // Opens the editor's remote-content popup anchored to the first toolbar item's DOM
                // node, then collapses the panels.
                webView.evaluateJavascript("baidu.editor.ui.buttons.remotecontent.popup.showAnchor(current_editor.ui.toolbars[0].items[0].getDom());");
                hideEditor();
                break;
            case R.id.ivLink:
                showLinkDialog();
                break;
            case R.id.ivBold:
                webView.evaluateJavascript("current_editor.execCommand('bold');");
                // After toggling bold, the editor is asked for the bold state, and the icon is
                // selected only when the reported value is exactly "1".
                webView.evaluateJavascript("current_editor.queryCommandState('bold');", value -> ivBold.setSelected("1".equals(value)));
                break;
            case R.id.ivItalic:
                webView.evaluateJavascript("current_editor.execCommand('italic');");
                webView.evaluateJavascript("current_editor.queryCommandState('italic');", value -> ivItalic.setSelected("1".equals(value)));
                break;
            case R.id.ivOtherMng:
                hideInputMethod();
                // Opening a tab shows the bottom container with only that tab's panel visible and
                // only its icon selected; the same pattern repeats for the text-setting and
                // text-size tabs.
                SchedulerManager.getScheduler().addJob(200, () -> {
                    rlBottomContainer.setVisibility(VISIBLE);
                    rlTabTextSize.setVisibility(GONE);
                    rlTabTextSetting.setVisibility(GONE);
                    rlTabOtherMng.setVisibility(VISIBLE);
                    ivTextSize.setSelected(false);
                    ivTextSetting.setSelected(false);
                    ivOtherMng.setSelected(true);
                });
                break;
            case R.id.ivTextSetting:
                hideInputMethod();
                SchedulerManager.getScheduler().addJob(200, () -> {
                    rlBottomContainer.setVisibility(VISIBLE);
                    rlTabTextSize.setVisibility(GONE);
                    rlTabTextSetting.setVisibility(VISIBLE);
                    rlTabOtherMng.setVisibility(GONE);
                    ivTextSize.setSelected(false);
                    ivTextSetting.setSelected(true);
                    ivOtherMng.setSelected(false);
                });
                break;
            case R.id.ivTextSize:
                hideInputMethod();
                SchedulerManager.getScheduler().addJob(200, () -> {
                    rlBottomContainer.setVisibility(VISIBLE);
                    rlTabTextSize.setVisibility(VISIBLE);
                    rlTabTextSetting.setVisibility(GONE);
                    rlTabOtherMng.setVisibility(GONE);
                    ivTextSize.setSelected(true);
                    ivTextSetting.setSelected(false);
                    ivOtherMng.setSelected(false);
                });
                break;
            case R.id.ivSizeUp:
                // Reads the current size back from the label, so the label text must stay a plain
                // integer.
                int textSize = Integer.parseInt(tvTextSize.getText().toString());
                // Size is capped at 30: 29 becomes 30, and at 30 the label stays 30, a toast is
                // shown, and 30px is still sent.
                if (textSize >= 30) {
                    tvTextSize.setText(String.valueOf(30));
                    ToastUtil.showToastShort("最大只支持30");
                } else {
                    tvTextSize.setText(String.valueOf(textSize + 1));
                }
                // The sent size repeats the label's clamping, so the editor and the label always
                // get the same number.
                onSizeChanged(textSize >= 30 ? 30 : textSize + 1);
                break;
            case R.id.ivSizeDown:
                int textSize1 = Integer.parseInt(tvTextSize.getText().toString());
                // Lower bound is 10: 11 becomes 10, and at 10 the label stays put, a toast is
                // shown, and 10px is sent again.
                if (textSize1 <= 10) {
                    tvTextSize.setText(String.valueOf(10));
                    ToastUtil.showToastShort("最小只支持10");
                } else {
                    tvTextSize.setText(String.valueOf(textSize1 - 1));
                }
                onSizeChanged(textSize1 <= 10 ? 10 : textSize1 - 1);
                break;
        }
    }

    /**
     * Collapses the bottom panels and clears all three tab icons after the scheduler delay, but
     * leaves the controller itself visible.
     */
    public void hideEditor() {
        SchedulerManager.getScheduler().addJob(200, () -> {
            rlBottomContainer.setVisibility(GONE);
            rlTabTextSize.setVisibility(GONE);
            rlTabTextSetting.setVisibility(GONE);
            rlTabOtherMng.setVisibility(GONE);
            ivTextSize.setSelected(false);
            ivTextSetting.setSelected(false);
            ivOtherMng.setSelected(false);
        });
    }

    /**
     * Asks for confirmation; the document is cleared only from the OK listener, so cancelling
     * sends nothing.
     */
    private void showClearDialog() {
        ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setCancelable(true);
        dialog.setText("是否清空内容？");
        dialog.setOkListener(v -> {
            dialog.dismiss();
            webView.evaluateJavascript("current_editor.execCommand( 'cleardoc');");
        });
        dialog.show();
    }

    /**
     * Collects a URL and a title in two inputs and inserts them as a link that opens in a new
     * target.
     */
    private void showLinkDialog() {
        ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setCancelable(true);
        dialog.setTitle("添加链接");
        dialog.showMultiEditText();
        dialog.etInput.setHint("请输入URL");
        dialog.etInput2.setHint("请输入标题");
        dialog.setOkListener(v -> {
            dialog.dismiss();
            // Both inputs go through escapeJs before being placed in single-quoted literals, so a
            // title like It's becomes It\'s and does not end the string early.
            webView.evaluateJavascript("current_editor.execCommand( 'link', { url:'"
                    + escapeJs(dialog.etInput.getText().toString())
                    + "',textValue:'"
                    + escapeJs(dialog.etInput2.getText().toString())
                    + "',target:'_blank'});");
        });
        dialog.show();
    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String text) {
        // Null input returns null instead of throwing.
        if (text == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped; reversing the order would double the
        // backslashes just added, turning \' into \\' and closing the literal. For example a\b'c
        // becomes a\\b\'c.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Both arguments are quoted into the command as they are, so the caller supplies any escaping;
     * type is the value from getColorType and color a "#"-prefixed string or empty.
     */
    private void onColorSelected(String type, String color) {
        webView.evaluateJavascript("current_editor.execCommand('" + type + "', '" + color + "');");
    }

    /**
     * Appends "px" to the integer, so size 14 sends '14px'.
     */
    private void onSizeChanged(int size) {
        webView.evaluateJavascript("current_editor.execCommand('fontsize', '" + size + "px');");
    }

    /**
     * Does nothing unless the host context is a BaseActivity.
     */
    private void hideInputMethod() {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideInputMethod();
        }
    }

    /**
     * Resets to the keyboard-mode look right away, with no scheduler delay: keyboard icon
     * selected, every panel hidden and all tab icons cleared.
     */
    public void initLayout() {
        ivKeyboard.setSelected(true);
        rlBottomContainer.setVisibility(GONE);
        rlTabOtherMng.setVisibility(GONE);
        rlTabTextSetting.setVisibility(GONE);
        rlTabTextSize.setVisibility(GONE);
        ivTextSize.setSelected(false);
        ivTextSetting.setSelected(false);
        ivOtherMng.setSelected(false);
    }
}
