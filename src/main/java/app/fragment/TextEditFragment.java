/*
 * Lets the user edit a text sticker's text, font, text color, background color, opacities and
 * alignment, keeping a working TextSticker in textData that every listener writes to. onCreateView
 * inflates the layout and wires the toolbar icons, seek bars and grids. It fills textData either
 * from the "text_data" argument or from a placeholder placed from the screen size. Toolbar taps
 * move between the soft keyboard and three panels through showPanel, which also refreshes the tab
 * icons. The text watcher stores "Preview Text" whenever the field is emptied, so the OK handler
 * treats that string as no text and passes textData to the TextCallback only otherwise.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import art.luxury.widgets.collage.TextStickerEditText;

import app.sticker.adapter.ColorListAdapter;
import app.sticker.adapter.FontListAdapter;
import app.core.util.AppUtils;
import app.core.util.FileUtils;
import app.editor.sticker.text.TextSticker;

import common.graphics.text.paint.style.helper.FontLoader;
import common.graphics.text.paint.style.helper.TextStyle;

import luxury.art.blend.me.photo.maker.R;

import java.io.IOException;

public class TextEditFragment extends Fragment {

    public TextStickerEditText editText;
    public Activity activity;

    public View colorContainer, bgColorContainer;
    public GridView colorGrid, bgColorGrid,
            fontGrid;
    public ImageView keyboardIcon, fontIcon, colorIcon, bgColorIcon, alignIcon;
    public ImageView okIcon;
    public TextCallback callback;
    /**
     * Working sticker, assigned in onCreateView inside the arguments branch; the grids, seek bars,
     * watcher and OK handler all read or write it, and this same instance is handed to onSubmit.
     */
    public TextSticker textData;

    /**
     * Asset file names listed from the "font_text" folder; a font grid position indexes this
     * array, and "font_text/" plus the name is the path stored in the sticker.
     */
    public String[] fontNames;
    public FontListAdapter fontAdapter;

    /**
     * 0 means left, 1 center and 2 right as read by setAlignment; the align icon only increments
     * it and applies modulo 3, so from 2 a tap stores 3 and 3 % 3 = 0 selects left.
     */
    public int alignment = 0;
    public View.OnClickListener clickListener = new ToolbarClickListener();
    public SeekBar.OnSeekBarChangeListener seekListener = new OpacityListener();
    /**
     * Holds the keyboard, font, color and background icons; the align and OK icons are not in it.
     */
    public View[] iconViews = new View[4];
    /**
     * Unselected drawable for the current alignment, set by setAlignment so setTabIcons can
     * restore the align icon after a tab switch.
     */
    public int alignIconRes = R.drawable.ic_paragraph;

    public TextEditFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        final View view;

        view = layoutInflater.inflate(
                R.layout.fragment_canvas_texview, viewGroup, false);
        activity = getActivity();


        SeekBar seekBarOpacity = (SeekBar) view
                .findViewById(R.id.seekbar_text_color_opacity);
        seekBarOpacity.setOnSeekBarChangeListener(seekListener);
        SeekBar seekBarBgColorOpacity = (SeekBar) view
                .findViewById(R.id.seekbar_text_background_color_opacity);
        seekBarBgColorOpacity.setOnSeekBarChangeListener(seekListener);

        keyboardIcon = (ImageView) view.findViewById(R.id.text_lib_keyboard);
        fontIcon = (ImageView) view.findViewById(R.id.text_lib_font);
        colorIcon = (ImageView) view.findViewById(R.id.text_lib_color);
        bgColorIcon = (ImageView) view.findViewById(R.id.text_lib_bg_color);
        alignIcon = (ImageView) view.findViewById(R.id.text_lib_align);
        okIcon = (ImageView) view.findViewById(R.id.text_lib_ok);

        iconViews[0] = keyboardIcon;
        iconViews[1] = fontIcon;
        iconViews[2] = colorIcon;
        iconViews[3] = bgColorIcon;

        keyboardIcon.setOnClickListener(clickListener);
        fontIcon.setOnClickListener(clickListener);
        colorIcon.setOnClickListener(clickListener);
        bgColorIcon.setOnClickListener(clickListener);
        alignIcon.setOnClickListener(clickListener);
        okIcon.setOnClickListener(clickListener);

        editText = (TextStickerEditText) view.findViewById(R.id.text_lib_edittext);
        // The flags are OR'd onto the current input type so the layout's own type bits are kept
        // while suggestions are turned off.
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);

        Bundle args = getArguments();
        if (args != null) {
            TextSticker saved = (TextSticker) args.getSerializable("text_data");
            if (saved == null) {
                // Placeholder sticker built only to measure and position the default text before
                // it is copied into textData.
                TextSticker placeholder = new TextSticker(activity.getResources().getDimension(R.dimen.myFontSize));


                float screenWidth = getResources().getDisplayMetrics().widthPixels;
                float screenHeight = getResources().getDisplayMetrics().heightPixels;

                Rect bounds = new Rect();
                String placeholderText = "Preview Text";
                placeholder.paint.getTextBounds(placeholderText, 0, placeholderText.length(), bounds);
                // Centers the placeholder horizontally, e.g. a 1080 px wide screen and a 300 px
                // wide text bound give 540 - 150 = 390; bounds.width() / 2 is integer division, so
                // a 301 px bound also halves to 150.
                float startWidth = (screenWidth / 2f) - (bounds.width() / 2);
                // Places the text a third of the way down, e.g. 640 on a 1920 px tall screen.
                float startHeight = (screenHeight / 3f);
                placeholder.x = startWidth;
                placeholder.y = startHeight;

                editText.setText("");
                // textData is a fresh TextSticker filled by copyFrom, not the placeholder object
                // itself.
                textData = new TextSticker();
                textData.copyFrom(placeholder);
            } else {
                // The saved argument is not edited directly; a new TextSticker receives its values
                // through copyFrom and all further edits go there.
                textData = new TextSticker();
                textData.copyFrom(saved);
                // The placeholder string is never shown in the field, so a sticker still holding
                // it opens with an empty field.
                if (!textData.text.equals("Preview Text")) {
                    editText.setText(textData.text, TextView.BufferType.EDITABLE);
                }

                // Needs textData and all toolbar icons to be assigned already, since setAlignment
                // writes to the paint and resets every icon.
                setAlignment(TextStyle.getAlignment(textData.paint));

                editText.setTextColor(textData.paint.getColor());
                if (!textData.text.equals("Preview Text"))
                    editText.setText(textData.text);

                // Re-applies the stored font path to the sticker and loads the same typeface for
                // the field; if loading returns null the field keeps its current typeface.
                if (textData.getFontPath() != null) {
                    textData.setFont(textData.getFontPath(), activity);
                    Typeface typeface = FontLoader.loadTypeface(activity,
                            textData.getFontPath());
                    if (typeface != null) {
                        editText.setTypeface(typeface);
                    }
                }
                // The seek bar listeners were attached above, so these setProgress calls can run
                // OpacityListener, which writes the same values back into textData and the field.
                seekBarBgColorOpacity.setProgress(textData.getBackgroundOpacity());
                seekBarOpacity.setProgress(textData.paint.getAlpha());
                editText.setBackgroundColor(textData.getBackgroundColor());
            }

        }

        colorContainer = view.findViewById(R.id.gridViewColorContainer);
        bgColorContainer = view
                .findViewById(R.id.gridViewBackgroundColorContainer);
        fontGrid = (GridView) view.findViewById(R.id.gridview_font);


        // On an IOException fontNames stays null and a message is shown instead of the font list.
        try {
            fontNames = getActivity().getAssets().list("font_text");
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.showMessage(getContext(), "Không load được fonts");
        }

        fontAdapter = new FontListAdapter(
                activity, R.layout.item_row_text_sticker, fontNames);
        fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The typeface goes to the field only when it loads, but the path is stored in
                // textData in either case.
                Typeface typeface = FontLoader.loadTypeface(activity, "font_text/" +
                        fontNames[position]);
                if (typeface != null) {
                    editText.setTypeface(typeface);
                }
                textData.setFont("font_text/" + fontNames[position],
                        activity);
            }
        });

        final RelativeLayout container = (RelativeLayout) view
                .findViewById(R.id.text_lib_container);

        final RelativeLayout mainLayout = (RelativeLayout) view
                .findViewById(R.id.text_lib_main_layout);

        // Match the container height to the space taken by the soft keyboard
        mainLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // Height hidden from the layout, e.g. a 1920 px layout with an 1100 px
                        // visible frame gives 820, which becomes the container height so the
                        // panels take the keyboard's space.
                        int heightDiff = mainLayout.getHeight();

                        Rect visibleFrame = new Rect();
                        mainLayout.getWindowVisibleDisplayFrame(visibleFrame);
                        heightDiff -= (visibleFrame.bottom - visibleFrame.top);
                        // Differences of 150 px or less are ignored, so small insets do not resize
                        // the container when the keyboard is closed.
                        if (heightDiff > 150) {
                            // The height is only reassigned when it changes, which keeps
                            // requestLayout from retriggering this listener with the same value.
                            if (container.getLayoutParams().height != heightDiff) {
                                container.getLayoutParams().height = heightDiff;
                                container.requestLayout();
                            }
                        }


                    }
                });


        editText.requestFocus();

        TextWatcher watcher = new TextChangeWatcher();
        editText.addTextChangedListener(watcher);
        editText.setFocusableInTouchMode(true);
        // On ACTION_UP any open panel is hidden and the keyboard tab is marked; returning false
        // lets the EditText still handle the touch itself, such as moving the cursor.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    showPanel(0);
                }
                return false;
            }
        });

        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);

        bgColorGrid = (GridView) view
                .findViewById(R.id.gridViewBackgroundColor);
        // Background choices come from TextSticker.COLORS, whose items are read back as ints in
        // the click handler.
        bgColorGrid.setAdapter(new ColorListAdapter(activity,
                TextSticker.COLORS));
        bgColorGrid
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The chosen color is stored in the sticker first and the field then shows
                        // the sticker's background color, so any opacity already held there
                        // applies to it.
                        textData.setBackgroundColor((int) bgColorGrid
                                .getItemAtPosition(position));
                        editText.setBackgroundColor(textData.getBackgroundColor());
                    }
                });

        colorGrid = (GridView) view.findViewById(R.id.gridViewColor);
        colorGrid.setAdapter(new ColorListAdapter(activity, Color.WHITE));
        colorGrid
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The grid item is the picked color; the field shows whatever
                        // textData.getTextColor returns for it.
                        int color = (int) colorGrid
                                .getItemAtPosition(position);
                        editText.setTextColor(textData.getTextColor(color));
                    }
                });


        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * When no callback is set, the OK icon still validates and hides the keyboard but hands the
     * sticker to no one.
     */
    public void setCallback(TextCallback textCallback) {
        callback = textCallback;
    }

    /**
     * Receives the edited sticker when the user confirms with the OK icon.
     */
    public interface TextCallback {
        void onSubmit(TextSticker sticker);
    }

    /**
     * Runs only when the fragment is already visible: the soft input is toggled and then an
     * implicit show is requested for the text field.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isVisible()) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 1);

            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(editText,
                    InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Any type other than 1 or 2 falls back to left alignment. The field gravity and the sticker
     * paint's alignment are both updated, the align icon gets the selected drawable, and the
     * keyboard, font, color and background icons are reset to their unselected drawables.
     */
    public void setAlignment(int type) {
        alignment = type;
        Paint.Align align = Paint.Align.LEFT;
        int gravity = Gravity.LEFT;
        int selectedIconRes = R.drawable.ic_paragraph_left_sel;
        alignIconRes = R.drawable.ic_paragraph_left;

        if (type == 1) {
            gravity = Gravity.CENTER;
            align = Paint.Align.CENTER;
            selectedIconRes = R.drawable.ic_paragraph_center_sel;
            alignIconRes = R.drawable.ic_paragraph_center;
        }

        if (type == 2) {
            gravity = Gravity.RIGHT;
            align = Paint.Align.RIGHT;
            selectedIconRes = R.drawable.ic_paragraph_right_sel;
            alignIconRes = R.drawable.ic_paragraph_right;
        }

        editText.setGravity(gravity);
        textData.paint.setTextAlign(align);
        alignIcon.setImageResource(selectedIconRes);
        keyboardIcon.setImageResource(R.drawable.ic_keyboard);
        fontIcon.setImageResource(R.drawable.ic_font);
        colorIcon.setImageResource(R.drawable.ic_color);
        bgColorIcon.setImageResource(R.drawable.ic_text_bg_color);
    }

    /**
     * Values outside 0 to 3 return without changing any icon. Each branch sets the keyboard, font
     * and color icons; the shared tail resets the background icon and gives the align icon
     * alignIconRes, which clears the selected state set by setAlignment. For 3 none of the icons
     * set here gets a selected drawable.
     */
    public final void setTabIcons(int tab) {
        int textColorIconRes = R.drawable.ic_color;
        int fontIconRes = R.drawable.ic_font;

        if (0 == tab) {
            fontIcon.setImageResource(fontIconRes);
            colorIcon.setImageResource(textColorIconRes);
            keyboardIcon.setImageResource(R.drawable.ic_keybroad_sel);
        } else if (1 == tab) {
            keyboardIcon.setImageResource(R.drawable.ic_keyboard);
            fontIcon.setImageResource(R.drawable.ic_font_sel);
            colorIcon.setImageResource(textColorIconRes);
        } else if (2 == tab) {
            keyboardIcon.setImageResource(R.drawable.ic_keyboard);
            fontIcon.setImageResource(fontIconRes);
            colorIcon.setImageResource(R.drawable.ic_color_sel);
        } else if (3 == tab) {
            keyboardIcon.setImageResource(R.drawable.ic_keyboard);
            fontIcon.setImageResource(fontIconRes);
            colorIcon.setImageResource(textColorIconRes);
        } else {
            return;
        }

        bgColorIcon.setImageResource(R.drawable.ic_text_bg_color);
        alignIcon.setImageResource(alignIconRes);
    }

    public void refreshTabIcons(final int currentTab) {
        setTabIcons(currentTab);
    }

    /**
     * 0 hides the font grid and both color containers, 1 shows fonts, 2 text colors and 3
     * background colors, each hiding the other two; other values change nothing. The soft keyboard
     * is left to the callers.
     */
    public void showPanel(int panelIndex) {
        if (panelIndex == 0) {
            fontGrid.setVisibility(View.GONE);
            colorContainer.setVisibility(View.GONE);
            bgColorContainer.setVisibility(View.GONE);
            refreshTabIcons(0);
        } else if (panelIndex == 1) {
            fontGrid.setVisibility(View.VISIBLE);
            colorContainer.setVisibility(View.GONE);
            bgColorContainer.setVisibility(View.GONE);
            refreshTabIcons(1);
        } else if (panelIndex == 2) {
            fontGrid.setVisibility(View.GONE);
            colorContainer.setVisibility(View.VISIBLE);
            bgColorContainer.setVisibility(View.GONE);
            refreshTabIcons(2);
        } else if (panelIndex == 3) {
            fontGrid.setVisibility(View.GONE);
            colorContainer.setVisibility(View.GONE);
            bgColorContainer.setVisibility(View.VISIBLE);
            refreshTabIcons(3);
        } else {
            return;
        }

    }

    /**
     * Dispatches on the clicked view's id; the panel taps hide the keyboard before showing their
     * panel, while the keyboard tap shows the empty panel state and then toggles the soft input.
     */
    public class ToolbarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.text_lib_font) {
                FileUtils.hideKeyboard(getActivity());
                showPanel(1);
            } else if (id == R.id.text_lib_keyboard) {
                showPanel(0);
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 1);
            } else if (id == R.id.text_lib_color) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                showPanel(2);
            } else if (id == R.id.text_lib_bg_color) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                showPanel(3);
            } else if (id == R.id.text_lib_align) {
                // Cycles left, center, right by keeping the raw counter and passing its remainder
                // to setAlignment.
                ++alignment;
                setAlignment(alignment % 3);
            } else if (id == R.id.text_lib_ok) {

                // Checks textData.text rather than the field, which the watcher keeps in sync;
                // "Preview Text" in any letter case counts as no text.
                String text = textData.text;
                if (text.compareToIgnoreCase("Preview Text") == 0 || text.length() == 0) {
                    if(activity == null){
                        activity = getActivity();
                    }
                    Toast toast = Toast.makeText(activity,
                            getString(R.string.canvas_text_enter_text),
                            Toast.LENGTH_LONG);
                    // The toast is centered on screen, using half of its default offsets.
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                } else {
                    if (text.length() == 0) {
                        textData.text = "Preview Text";
                    } else {
                        textData.text = text;
                    }
                    // The sticker is submitted before the keyboard is hidden; the fragment does
                    // not close itself here.
                    if (callback != null) {
                        callback.onSubmit(textData);
                    }
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }

    }

    /**
     * Both bars reject progress outside 0 to 255, the alpha range; text opacity goes into the
     * paint's alpha and the field then takes the paint's full color, so it shows the new alpha.
     */
    public class OpacityListener implements
            SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            int id = seekBar.getId();

            if (id == R.id.seekbar_text_color_opacity) {
                if (progress < 0 || progress > 255) {
                    return;
                }
                textData.paint.setAlpha(progress);
                editText.setTextColor(textData.paint.getColor());
            } else if (id == R.id.seekbar_text_background_color_opacity) {
                if (progress < 0 || progress > 255) {
                    return;
                }
                // Background opacity is stored in the sticker and the field shows the resulting
                // combined background color.
                textData.setBackgroundOpacity(progress);
                editText.setBackgroundColor(textData.getBackgroundColor());
            }

        }
    }

    /**
     * Mirrors every edit into textData.text as soon as the field changes.
     */
    public class TextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String text = s.toString();
            // Any non-empty text is kept as typed; an empty field stores "Preview Text", which the
            // OK handler then rejects.
            if (text.compareToIgnoreCase("") != 0) {
                text = s.toString();
            } else {
                text = "Preview Text";
            }
            textData.text = text;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Each cached typeface slot in the font adapter is nulled and the list itself dropped before
     * the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (fontAdapter != null) {
            if (fontAdapter.typefaces != null) {
                for (int i = 0, size = fontAdapter.typefaces.size(); i < size; i++) {
                    fontAdapter.typefaces.set(i, null);
                }
            }
            fontAdapter.typefaces = null;
        }


        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Gives the text field focus again each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        editText.requestFocus();
    }
}
