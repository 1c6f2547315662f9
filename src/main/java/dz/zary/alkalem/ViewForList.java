/*
 * Models one entry with two views. The first is a list row, inflated in the constructor. The
 * second is a thumbnail card (DrawableTextView), built by createCapture once a capture bitmap
 * exists. Both views share the checked flag, the closed flag and the bitmap, and handle taps the
 * same way: in selection mode a tap toggles the checkbox; otherwise MainActivity is asked to open
 * a closed entry or select an open one. writeJson and readJson save and restore the entry as a
 * JSON object, with the capture stored as a Base64 PNG string. Reading always marks the entry
 * closed and gives it a new FragmentId.
 */
package dz.zary.alkalem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ViewForList extends LinearLayout {
    private MainActivity mainActivity;
    private HomeFrag homeFrag;
    private DrawableTextView drawableTextView;
    private View icon;
    private TextView textView2;
    private CheckBox checkBox2;
    private FragmentId fragmentId;
    private LinearLayout.LayoutParams icon_lay;
    /**
     * True once setClosed has run, always after readJson. It decides whether a tap opens the entry
     * or selects it, and where writeJson takes the page number from.
     */
    private boolean isClosed = false;
    private String name = "";
    private String encodedPath = "";
    private boolean isPdf = false;
    private boolean m_isChecked = false;
    /**
     * Tells writeBitmap to encode the bitmap again. If this is false, writeBitmap reuses
     * lastStringBitmap instead.
     */
    private boolean isBitmapUpdated = false;
    /**
     * The page saved for a closed entry; an open entry takes its page from fragmentId when it is
     * written.
     */
    private int currentPage = 0;
    private Bitmap bitmap;
    /**
     * The Base64 text exactly as read from JSON, so an unchanged capture can be written back
     * without compressing it again.
     */
    private String lastStringBitmap = "";

    public ViewForList(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the row and sets up its listeners; the one-argument
     * constructor leaves every view field null.
     */
    public ViewForList(final MainActivity mainActivity, HomeFrag homeFrag, String name) {
        super(mainActivity);
        this.mainActivity = mainActivity;
        this.homeFrag = homeFrag;
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View view = View.inflate(mainActivity, R.layout.viewforlist_two, null);
        addView(view);
        icon = view.findViewById(R.id.viewforlist_icon2);
        textView2 = view.findViewById(R.id.viewforlist_text2);
        this.name = name;
        textView2.setText(name);
        checkBox2 = view.findViewById(R.id.viewforlist_check2);
        isBitmapUpdated = false;

        // The row and the card use the same tap rules, so a change here should also be made in
        // DrawableTextView.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                YoYo.with(Techniques.FadeIn).duration(200).playOn(view);
                // A visible checkbox means selection mode, where a tap only flips the mark and
                // copies it into m_isChecked.
                if (checkBox2.getVisibility() == VISIBLE) {
                    checkBox2.setChecked(!checkBox2.isChecked());
                    m_isChecked = checkBox2.isChecked();
                } else if (isClosed) {
                    // A timer of 200 ms with a longer tick interval never ticks; it only delays
                    // the call, so the 200 ms fade-in runs before the activity acts.
                    new CountDownTimer(200, 1000) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            mainActivity.openViewForList(ViewForList.this);
                        }
                    }.start();
                } else {
                    new CountDownTimer(200, 1000) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            mainActivity.selectViewForlist(ViewForList.this);
                        }
                    }.start();
                }
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ViewForList.this.homeFrag.longClickDocsHolder2();
                return false;
            }
        });

    }

    public DrawableTextView getDrawableTextView() {
        return drawableTextView;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Hiding also unchecks the box and clears m_isChecked, so an entry left unticked is not
     * deleted later.
     */
    public void setCheckBox2Visible(boolean visible) {
        if (visible) {
            checkBox2.setVisibility(VISIBLE);
        } else {
            checkBox2.setVisibility(GONE);
            checkBox2.setChecked(false);
            m_isChecked = false;
        }
    }

    public boolean m_isChecked() {
        return m_isChecked;
    }

    public String getName() {
        return name;
    }

    public void setName(String string) {
        name = string;
        textView2.setText(string);
        // The card label is updated only if createCapture has already built the card.
        if (drawableTextView != null)
            drawableTextView.textView1.setText(string);
    }

    public FragmentId getFragmentId() {
        return fragmentId;
    }

    public void setFragment(FragmentId fragmentId) {
        this.fragmentId = fragmentId;
    }

    public String getEncodedPath() {
        return encodedPath;
    }

    public void setEncodedPath(String encodedPath) {
        this.encodedPath = encodedPath;
    }

    public void setClosed() {
        isClosed = true;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public boolean isPdf() {
        return isPdf;
    }

    public void setPdf(boolean pdf) {
        isPdf = pdf;
        // Only true sets an icon here; passing false leaves the current background, and
        // setViewIcon picks between the two icons.
        if (pdf)
            icon.setBackgroundResource(R.drawable.viewlist_pdffile1);
    }

    public void setViewIcon() {
        if (isPdf)
            icon.setBackgroundResource(R.drawable.viewlist_pdffile1);
        else
            icon.setBackgroundResource(R.drawable.viewlist_newfile1);
    }

    // A capture that was loaded from JSON is not marked as updated, so the stored string is reused on save.
    public void createCapture(Bitmap capture, boolean loaded) {
        // Creates a new card on each call, so a card from an earlier call is replaced, not reused.
        bitmap = capture;
        drawableTextView = new DrawableTextView(getContext());
        if (!loaded) isBitmapUpdated = true;
    }

    public void updateCapture(Bitmap capture) {
        // If there is no card, nothing is stored, and the bitmap and update flag stay as they
        // were.
        if (drawableTextView == null) return;
        bitmap = capture;
        // The card's Drawable reads the outer bitmap field when it draws, so invalidating is
        // enough to show the new capture. The portrait or landscape layout chosen when the card
        // was built stays the same.
        drawableTextView.drawable.invalidateSelf();
        isBitmapUpdated = true;
    }

    private float px(float dip) {
        // Scales dp by the display density relative to the default density. For example, if the
        // ratio comes out as 2, px(110) gives 220.
        return dip * (MainActivity.density_dpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public void setCurrentPage(int i) {
        currentPage = i;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * A thumbnail card for the same entry. Being an inner class, it reads and writes the outer
     * name, bitmap, isClosed, m_isChecked and activity fields.
     */
    public class DrawableTextView extends LinearLayout {
        private Drawable drawable;
        private TextView textView1;
        private CheckBox checkBox1;

        private DrawableTextView(Context context) {
            super(context);
            View view = View.inflate(mainActivity, R.layout.viewforlist_one, null);
            addView(view);
            LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            p.gravity = Gravity.CENTER_HORIZONTAL;
            setLayoutParams(p);

            View viewDrawable = view.findViewById(R.id.viewforlist_drawable);
            View viewDrawable_land = view.findViewById(R.id.viewforlist_drawable_land);
            textView1 = view.findViewById(R.id.viewforlist_text1);
            textView1.setText(name);

            // w1 is the label width for a portrait capture and w2 for a landscape one; tablets get
            // the larger pair.
            float w1, w2;
            if (MainActivity.isPhone) {
                w1 = px(110);
                w2 = px(140);
            } else {
                w1 = px(140);
                w2 = px(180);
            }
            drawable = new Drawable() {
                @Override
                public void setAlpha(int alpha) {
                }

                @Override
                public void setColorFilter(ColorFilter colorFilter) {
                }

                @Override
                public int getOpacity() {
                    return PixelFormat.UNKNOWN;
                }

                @Override
                public void draw(Canvas canvas) {
                    // Draws the bitmap at its own pixel size from the top-left corner, with
                    // filtering on; a null bitmap draws nothing.
                    if (bitmap != null)
                        canvas.drawBitmap(bitmap, 0f, 0f, new Paint(Paint.FILTER_BITMAP_FLAG));
                }
            };
            // The orientation is fixed here by the bitmap's shape. A 200×300 capture is portrait:
            // it uses the portrait frame and a label of width w1. A square or wider capture hides
            // that frame, shows the landscape one and uses w2. With no bitmap, neither frame gets
            // the drawable.
            if (bitmap != null) {
                if (bitmap.getHeight() > bitmap.getWidth()) {
                    viewDrawable.setBackground(drawable);
                    textView1.getLayoutParams().width = (int) w1;
                } else {
                    view.findViewById(R.id.draw_fram).setVisibility(GONE);
                    view.findViewById(R.id.draw_fram_land).setVisibility(VISIBLE);
                    viewDrawable_land.setBackground(drawable);
                    textView1.getLayoutParams().width = (int) w2;
                }

            }

            checkBox1 = view.findViewById(R.id.viewforlist_check1);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    YoYo.with(Techniques.FadeIn).duration(200).playOn(view);
                    if (checkBox1.getVisibility() == VISIBLE) {
                        checkBox1.setChecked(!checkBox1.isChecked());
                        m_isChecked = checkBox1.isChecked();
                    } else if (isClosed) {
                        new CountDownTimer(200, 1000) {
                            @Override
                            public void onTick(long l) {
                            }

                            @Override
                            public void onFinish() {
                                mainActivity.openViewForList(ViewForList.this);
                            }
                        }.start();
                    } else {
                        new CountDownTimer(200, 1000) {
                            @Override
                            public void onTick(long l) {
                            }

                            @Override
                            public void onFinish() {
                                mainActivity.selectViewForlist(ViewForList.this);
                            }
                        }.start();
                    }
                }
            });

            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press on the card calls a different home-fragment handler from the
                    // row's long press.
                    ViewForList.this.homeFrag.longClickDocsHolder1();
                    return false;
                }
            });
        }

        public void setCheckBox1Visible(boolean visible) {
            if (visible) {
                checkBox1.setVisibility(VISIBLE);
            } else {
                checkBox1.setVisibility(GONE);
                checkBox1.setChecked(false);
                // Clears the same shared m_isChecked as the row, so hiding either checkbox drops
                // the mark.
                m_isChecked = false;
            }
        }

    }

    public void writeJson(JsonWriter writer, boolean isCapture) throws IOException {
        // An entry with no encoded path is skipped completely: no object is written, not even an
        // empty one.
        if (encodedPath.equals("")) return;
        writer.beginObject();
        writer.name("name").value(name);
        writer.name("encodedpath").value(encodedPath);
        if (isClosed)
            writer.name("currentpage").value(currentPage);
        else
            writer.name("currentpage").value(fragmentId.getCurrentPage());
        writer.name("ispdf").value(isPdf);
        // Adds a capture key only when captures are requested and a bitmap is present; writeBitmap
        // may still write nothing.
        if (isCapture && bitmap != null)
            writeBitmap(writer, bitmap);
        writer.endObject();
    }

    public void readJson(JsonReader reader) throws IOException {
        reader.beginObject();
        // Keys can arrive in any order and unknown keys are skipped. A key that is missing leaves
        // that field at its current value.
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "name":
                    setName(reader.nextString());
                    break;
                case "capture":
                    // createCapture is passed true, so a capture loaded here is not marked as
                    // changed, and the next save writes lastStringBitmap back as read.
                    Bitmap bitmap = readBitmap(reader);
                    createCapture(bitmap, true);
                    break;
                case "currentpage":
                    // The number is read as a long and cast down, so a value outside the int range
                    // wraps around.
                    currentPage = (int) reader.nextLong();
                    break;
                case "encodedpath":
                    setEncodedPath(reader.nextString());
                    break;
                case "ispdf":
                    isPdf = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // These steps run after the whole object has been read, so the icon reflects the ispdf
        // value read above. Every restored entry starts closed with a new FragmentId.
        setClosed();
        setViewIcon();
        fragmentId = new FragmentId();
    }

    private void writeBitmap(JsonWriter writer, Bitmap bitmap) throws IOException {
        // Uses a new encoding only when the capture was set or updated in this session. Otherwise
        // it copies the string read from JSON. If neither exists, the capture key is left out and
        // the saved capture is lost.
        if (isBitmapUpdated) {
            writer.name("capture");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);
            String strB64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            writer.value(strB64);
        } else if (!lastStringBitmap.equals("")) {
            writer.name("capture");
            writer.value(lastStringBitmap);
        }
    }

    private Bitmap readBitmap(JsonReader reader) throws IOException {
        lastStringBitmap = reader.nextString();
        // The decoded bytes are passed straight to BitmapFactory, so data it cannot decode gives a
        // null bitmap, which the card then treats as having no capture.
        byte[] encodeByte = Base64.decode(lastStringBitmap, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
    }

}
