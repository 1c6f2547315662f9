package dz.zary.alkalem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.io.IOException;
import java.util.ArrayList;

public class EditorView extends RelativeLayout{
	private ArrayList<CustomPath> mpaths = new ArrayList<>();
    private ArrayList<CustomPath> redo = new ArrayList<>();
    private boolean hasSelection = false;
    private boolean isUndoAction = false;
	private ArrayList<Custom_TextEdit> textViewList = new ArrayList<>();
	private boolean hasTextSelected = false;
	private boolean hasImageSelected = false;
	private Bitmap myBitmape;
	private Canvas myCanvas;
	private int ed_width,ed_height;
	private NewFileFrag myfrag;
	private RectF erasorRect;
	private View selectPageView;
	private int color;
	private float lbx;
	private float lby;
	private float ltx;
	private float lty;
	private float rbx;
	private float rby;
	private float rtx;
	private float rty;
	private float xl;
	private float xr;
	private float yb;
	private float yt;
	private ArrayList<Custom_TextEdit> selectiontextlist = new ArrayList<>();
	private int blueOpac;
	private Bitmap moveBitmapSel;
	int wsl;
	private Bitmap borderRotateBit;
	private Drawable edDrawable;

	public void redo() {
        isUndoAction = true;
        if(hasSelection){// drop the current selection
            hasSelection = false;
            hasTextSelected = false;
			hasImageSelected = false;
            selectiontextlist.clear();
        }
		if (redo.isEmpty()) {
			String noRedo = getContext().getString(R.string.noRedo);
			Toast.makeText(getContext(), noRedo, Toast.LENGTH_LONG).show();
		} else {
			if (redo.get(redo.size() - 1).getIndicator() == 10) {
				myfrag.undoAddPage(EditorView.this, redo.get(redo.size() - 1).getIndicePage());
				mpaths.add(redo.remove(redo.size() - 1));
				return;
			} else if (redo.get(redo.size() - 1).getIndicator() == 20) {
				myfrag.undoRemovePage(EditorView.this);
				mpaths.add(redo.remove(redo.size() - 1));
				return;
			} else if (redo.get(redo.size() - 1).getIndicator() == 40) {
				mpaths.add(redo.remove(redo.size() - 1));
			} else if (redo.get(redo.size() - 1).getIndicator() == 0) {
				mpaths.add(redo.remove(redo.size() - 1));
			} else if(redo.get(redo.size()-1).getIndicator() == 60) {
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 5) {
				float offsetdx = redo.get(redo.size() - 1).getOffsetdx();
				float offsetdy = redo.get(redo.size() - 1).getOffsetdy();
				for (CustomPath pth : redo.get(redo.size() - 1).getPthUndoList()) {
					if (pth.getIndicator() == 0) {
						pth.offset(offsetdx, offsetdy);
						if (pth.isImgPath() && pth.getBitmap() != null) {
                            setImgShapeMatrices(pth);
						}
					}else if(pth.getIndicator() == 60){
					    for(CustomPath i:pth.getBrushPathsArray()) {
                            i.offset(offsetdx, offsetdy);
                        }
                        pth.offset(offsetdx,offsetdy);
                    } else if (pth.getIndicator() == 40) {// this is a piece of image that we move
						xl = pth.getXl() + offsetdx;
						xr = pth.getXr() + offsetdx;
						yt = pth.getYt() + offsetdy;
						yb = pth.getYb() + offsetdy;

						pth.setXl(xl);
						pth.setXr(xr);
						pth.setYt(yt);
						pth.setYb(yb);

						pth.getMatrix().postTranslate(offsetdx,offsetdy);

						imgBorderControllers(xl,xr,yt,yb,pth.getTeta());

						pth.getMshapeRects().clear();
						pth.getMshapeRects().add(rectCounter(ltx,lty));
						pth.getMshapeRects().add(rectCounter(lbx,lby));
						pth.getMshapeRects().add(rectCounter(rtx,rty));
						pth.getMshapeRects().add(rectCounter(rbx,rby));
						pth.getMshapeRects().add(rectCounter2((xl+xr)/2,(yt+yb)/2,moveBitmapSel.getWidth()/2.0F));
						pth.getMshapeRects().add(rectCounter2(xr+ px(wsl)+borderRotateBit.getWidth()/2.0F,(yt+yb)/2,borderRotateBit.getWidth()/2.0F));
						pth.getmBounds().clear();
						pth.maddBoundForLosange(ltx,lty,rtx,rty,rbx,rby,lbx,lby);
					}
				}
				for (Custom_TextEdit txt : redo.get(redo.size() - 1).getTextUndoList()) {
						txt.undoOffset(offsetdx, offsetdy);
				}
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 8) {
				for(CustomPath.UndoRedoColor item : redo.get(redo.size() - 1).getUndoRedoColorList()){
					item.getPath().m_setColoredShader(item.getRedoColor());
				}
				for(CustomPath.UndoRedoColor item : redo.get(redo.size() - 1).getUndoRedoTextColorList()){
					item.getText().setTextColor(item.getRedoColor());
				}
				mpaths.add(redo.remove(redo.size() - 1));
			} else if (redo.get(redo.size() - 1).getIndicator() == 3) {
				mpaths.removeAll(redo.get(redo.size() - 1).getPthUndoList());
				for (Custom_TextEdit txtview : redo.get(redo.size() - 1).getTextUndoList()) {
					textViewList.remove(txtview);
					removeView(txtview);
				}
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 83) {
				CustomPath cstmPath = redo.get(redo.size() - 1);
				mpaths.removeAll(cstmPath.getPthUndoList());
				for (Custom_TextEdit txtView : textViewList) {
					removeView(txtView);
				}
				textViewList.removeAll(cstmPath.getTextUndoList());
				redo.remove(cstmPath);
				mpaths.add(cstmPath);
			}else if (redo.get(redo.size() - 1).getIndicator() == 4) {
				mpaths.addAll(redo.get(redo.size() - 1).getPthUndoList());
				for (Custom_TextEdit txtview : redo.get(redo.size() - 1).getTextUndoList()) {
					textViewList.add(txtview);
					addView(txtview);
				}
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 11) {
				redo.get(redo.size() - 1).getPthUndoList().get(2).reset();
				redo.get(redo.size() - 1).getPthUndoList().get(2).takeConfigurationFrom(redo.get(redo.size() - 1).getPthUndoList().get(1));
				mpaths.add(redo.remove(redo.size() - 1));
			} else if (redo.get(redo.size() - 1).getIndicator() == 41) {
				CustomPath cslImg = redo.get(redo.size()-1).getPthUndoList().get(0);
				CustomPath indicator = redo.get(redo.size()-1).getPthUndoList().get(1);
				xl = cslImg.getXl();
				xr = cslImg.getXr();
				yt = cslImg.getYt();
				yb = cslImg.getYb();
				indicator.setXl(xl);
				indicator.setYt(yt);
				indicator.setXr(xr);
				indicator.setYb(yb);
				indicator.setTeta(cslImg.getTeta());
				indicator.getMatrix().set(cslImg.getMatrix());

				imgBorderControllers(xl,xr,yt,yb,indicator.getTeta());

				indicator.getMshapeRects().clear();
				indicator.getMshapeRects().add(rectCounter(ltx,lty));
				indicator.getMshapeRects().add(rectCounter(lbx,lby));
				indicator.getMshapeRects().add(rectCounter(rtx,rty));
				indicator.getMshapeRects().add(rectCounter(rbx,rby));
				indicator.getMshapeRects().add(rectCounter2((xl+xr)/2,(yt+yb)/2,moveBitmapSel.getWidth()/2.0F));
				indicator.getMshapeRects().add(rectCounter2(xr+ px(wsl)+borderRotateBit.getWidth()/2.0F,(yt+yb)/2,borderRotateBit.getWidth()/2.0F));
				indicator.getmBounds().clear();
				indicator.maddBoundForLosange(ltx, lty, rtx, rty, rbx, rby, lbx, lby);

				mpaths.add(redo.remove(redo.size() - 1));
			} else if (redo.get(redo.size() - 1).getIndicator() == 30) {
				addView(redo.get(redo.size() - 1).getText());
				textViewList.add(redo.get(redo.size() - 1).getText());
				mpaths.add(redo.remove(redo.size() - 1));
			} else if (redo.get(redo.size() - 1).getIndicator() == 31) {
				CustomPath toAdd = redo.get(redo.size() - 1).getPthUndoList().get(0);
				int index = redo.get(redo.size() - 1).getIndex();
				mpaths.add(index, toAdd);
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 50) {
				redo.get(redo.size() - 1).getText().redo();
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 80) {
				for(CustomPath.ModifTextUndo modifText :redo.get(redo.size()-1).getModifTextUndoList()) {
					modifText.text.setTxtTypeface(modifText.typeface);
				}
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 81) {
				for(CustomPath.ModifTextUndo modifText :redo.get(redo.size()-1).getModifTextUndoList()) {
					modifText.text.setTxtStyleEnum(modifText.enum_styleText);
				}
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 82) {
				for (CustomPath.ModifTextUndo modifText : redo.get(redo.size() - 1).getModifTextUndoList()) {
					modifText.text.setTxtSize(modifText.size);
				}
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 84) {
				for (CustomPath.ModifTextUndo modifText : redo.get(redo.size() - 1).getModifTextUndoList()) {
					modifText.text.setTxtTypeface(modifText.typeface);
					modifText.text.setTxtStyleEnum(modifText.enum_styleText);
					modifText.text.setTxtSize(modifText.size);
				}
				mpaths.add(redo.remove(redo.size() - 1));
			}
			invalidate();
		}
    }

    private float widthMatrix(float width,float height,float teta){
        return (float) (width * Math.abs(Math.cos(teta)) + height * Math.abs(Math.sin(teta)));
    }

    private float heightMatrix(float width,float height,float teta){
        return (float) (width * Math.abs(Math.sin(teta)) + height * Math.abs(Math.cos(teta)));
    }

    public void writeJson(JsonWriter writer)throws IOException {
        writer.beginObject();
        writer.name("editwidth").value(ed_width);
        writer.name("editheight").value(ed_height);
        if(!mpaths.isEmpty()) {
            writer.name("mpaths");
            writePaths(writer,mpaths);
        }
        if(!textViewList.isEmpty()){
            writer.name("textslist");
            writeTexts(writer,textViewList);
        }
        writer.endObject();
    }

    public void readJson(JsonReader reader , NewFileFrag frag) throws IOException {
        reader.beginObject();
        while (reader.hasNext()){
            String name = reader.nextName();
            switch (name){
                case "editwidth":
                    ed_width = (int) reader.nextLong();
                    break;
                case "editheight":
                    ed_height = (int) reader.nextLong();
                    break;
                case "mpaths":
                    mpaths = readPaths(reader);
                    break;
                case "textslist":
                    textViewList = readTexts(reader);
                    break;
                default:
                    reader.skipValue();
            }

        }
        reader.endObject();
        initialise(ed_width,ed_height,frag);
        updatePage();
        for(Custom_TextEdit item :textViewList) {
            item.initialiseParameters(this,myfrag);
            addView(item);
        }
    }

    public void initialise(int width,int height , NewFileFrag myfrag){
		this.myfrag = myfrag;
		setMinimumWidth(width);
		setMinimumHeight(height);
		edDrawable.invalidateSelf();
		myBitmape = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		myCanvas = new Canvas(myBitmape);
		myCanvas.drawColor(Color.TRANSPARENT);
		invalidate();
		erasorRect = new RectF(0, 0, width, height);
        selectPageView.setLayoutParams(new LayoutParams(width,height));
        selectPageView.setBackgroundColor(blueOpac);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = (int) px(MainActivity.PAGEMARGINV);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(lp);

    }
	private class PointsAnd{
		float dx,dy;
		float width;
		float opacFactor;
		private PointsAnd(float ax ,float ay,float width ,float opacFactor){
			dx = ax;
			dy = ay;
			this.width = width;
			this.opacFactor = opacFactor;
		}

		private void setDx(float dx){this.dx = dx;}

		private void setDy(float dy){this.dy = dy;}

		private void setWidth(float width){
			this.width = width;
		}

		private void setOpacFactor(float opacFactor){
			this.opacFactor = opacFactor;
		}
	}

	// Json Methods
	private void writePaths(JsonWriter writer,ArrayList<CustomPath> paths) throws IOException {
		writer.beginArray();
		for(CustomPath path : paths){
			int ind = path.getIndicator();
			if(ind==0 || ind==60 || ind==40){
				path.writeJson(writer);
			}
		}
		writer.endArray();
	}

	private ArrayList<CustomPath> readPaths(JsonReader reader) throws IOException {
		ArrayList<CustomPath> paths = new ArrayList<>();
		reader.beginArray();
		while (reader.hasNext()){
			CustomPath path = new CustomPath(0);
			path.readJson(reader);
			paths.add(path);
		}
		reader.endArray();
		return paths;
	}

	private void writeTexts(JsonWriter writer, ArrayList<Custom_TextEdit> texts) throws IOException {
		writer.beginArray();
		for(Custom_TextEdit text : texts){
			text.writeJson(writer);
		}
		writer.endArray();
	}

	private ArrayList<Custom_TextEdit> readTexts(JsonReader reader) throws IOException {
		ArrayList<Custom_TextEdit> texts = new ArrayList<>();
		reader.beginArray();
		while (reader.hasNext()){
			Custom_TextEdit text = new Custom_TextEdit(getContext());
			text.readJson(reader);
			texts.add(text);
		}
		reader.endArray();
		return texts;
	}

}
