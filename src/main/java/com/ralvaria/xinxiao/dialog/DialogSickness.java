/*
 * A bottom-anchored dialog for marking ten indexed options (0 to 9) and typing free text, which
 * hands the result to a callback. The constructor stores the starting selection as a
 * comma-separated index string, plus the starting text. onCreate runs init, which inflates the
 * layout, wires a click handler to every button, applies the starting selection through
 * initImageView and attaches a text watcher. Each option keeps a boolean flag, a button background
 * and a marker image in step. Index 9 is exclusive: choosing it clears 0 to 8, and after each
 * handled click setNoneButton selects it again when 0 to 8 are all cleared.
 */
package com.ralvaria.xinxiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvaria.xinxiao.R;

/**
 * @description 疾病问诊的dialog
 */
public class DialogSickness extends Dialog {
	
	/**
	 * Display metrics read in init; only the height is used, to size the window.
	 */
	private DisplayMetrics dm = null;   
    
    private Button bt_sickness_okbtn = null;
   	private Button bt_sickness_cancelbtn = null;
   	
   	/**
   	 * Free-text field; its content becomes the second doOk argument, and blank text is reported as
   	 * null.
   	 */
   	private EditText et_detail_sickness = null;
   	
   	/**
   	 * Marker images, one per option, in index order 0 to 9. Each is VISIBLE when its option is
   	 * selected and INVISIBLE otherwise, so it keeps its layout space while hidden.
   	 */
   	private ImageView  iv_sickness_gxy_trip = null;
   	private ImageView  iv_sickness_fxb_trip = null;
   	private ImageView  iv_sickness_gxb_trip = null;
   	private ImageView  iv_sickness_dh_trip = null;
   	private ImageView  iv_sickness_xlsc_trip = null;
   	private ImageView  iv_sickness_sb_trip = null;
   	private ImageView  iv_sickness_xtxzb_trip = null;
   	private ImageView  iv_sickness_tnb_i_trip = null;
   	private ImageView  iv_sickness_tnb_ii_trip = null;
   	private ImageView  iv_sickness_none_trip = null;
   	
   	/**
   	 * Option buttons in the same index order; the background is btn_sickness_on when the option is
   	 * selected and btn_sickness when it is not.
   	 */
   	private Button  bt_sickness_gxy = null;
   	private Button  bt_sickness_fxb = null;
   	private Button  bt_sickness_gxb = null;
   	private Button  bt_sickness_dh = null;
   	private Button  bt_sickness_xlsc = null;
   	private Button  bt_sickness_sb = null;
   	private Button  bt_sickness_xtxzb = null;
   	private Button  bt_sickness_tnb_i = null;
   	private Button  bt_sickness_tnb_ii = null;
   	private Button bt_sickness_none = null;
   	
   	/**
   	 * Selection flags for index 0 (gxy) through index 9 (none), in declaration order. They are the
   	 * state getNormal reads, so any path that changes a background or marker must also set the
   	 * matching flag.
   	 */
   	private boolean isCheck_gxy = false;
   	private boolean isCheck_fxb = false;
   	private boolean isCheck_gxb = false;
   	private boolean isCheck_dh = false;
   	private boolean isCheck_xlsc = false;
   	private boolean isCheck_sb = false;
   	private boolean isCheck_xtxzb = false;
   	private boolean isCheck_tnb_i = false;
   	private boolean isCheck_tnb_ii = false;
   	private boolean isCheck_none = false;
    
   	/**
   	 * Starting selection as comma-separated indices, for example "0,3"; only initImageView reads
   	 * it.
   	 */
   	private String indication = null;
   	/**
   	 * Starting free text; init copies it into the field when it is not null.
   	 */
   	private String other = null;
    
    /**
     * Callback set through addSicknessClickListener. While it is null, onClick ignores every
     * button, the option toggles included.
     */
    private SicknessClickListener onClickListener;

    private Context context;
    
	/**
	 * Only stores the arguments; the views are built later in onCreate, which the platform runs
	 * when the dialog is first shown.
	 */
	public DialogSickness(Context context, String indication, String other) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.indication = indication;
		this.other = other;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * Builds the view tree. It must run before any other method that touches a view field, because
	 * those fields stay null until here.
	 */
	public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sickness, null);
        setContentView(view);
        
        bt_sickness_cancelbtn = (Button) view.findViewById(R.id.bt_sickness_cancelbtn);
        bt_sickness_okbtn = (Button) view.findViewById(R.id.bt_sickness_okbtn);
        
        et_detail_sickness = (EditText) view.findViewById(R.id.et_detail_sickness);
        
        iv_sickness_gxy_trip = (ImageView) view.findViewById(R.id.iv_sickness_gxy_trip);
        iv_sickness_fxb_trip = (ImageView) view.findViewById(R.id.iv_sickness_fxb_trip);
        iv_sickness_gxb_trip = (ImageView) view.findViewById(R.id.iv_sickness_gxb_trip);
        iv_sickness_dh_trip = (ImageView) view.findViewById(R.id.iv_sickness_dh_trip);
        iv_sickness_xlsc_trip = (ImageView) view.findViewById(R.id.iv_sickness_xlsc_trip);
        iv_sickness_sb_trip = (ImageView) view.findViewById(R.id.iv_sickness_sb_trip);
        iv_sickness_xtxzb_trip = (ImageView) view.findViewById(R.id.iv_sickness_xtxzb_trip);
        iv_sickness_tnb_i_trip = (ImageView) view.findViewById(R.id.iv_sickness_tnb_i_trip);
        iv_sickness_tnb_ii_trip = (ImageView) view.findViewById(R.id.iv_sickness_tnb_ii_trip);
        iv_sickness_none_trip = (ImageView) view.findViewById(R.id.iv_sickness_none_trip);
        
        bt_sickness_gxy = (Button) view.findViewById(R.id.bt_sickness_gxy);
        bt_sickness_fxb = (Button) view.findViewById(R.id.bt_sickness_fxb);
        bt_sickness_gxb = (Button) view.findViewById(R.id.bt_sickness_gxb);
        bt_sickness_dh = (Button) view.findViewById(R.id.bt_sickness_dh);
        bt_sickness_xlsc = (Button) view.findViewById(R.id.bt_sickness_xlsc);
        bt_sickness_sb = (Button) view.findViewById(R.id.bt_sickness_sb);
        bt_sickness_xtxzb = (Button) view.findViewById(R.id.bt_sickness_xtxzb);
        bt_sickness_tnb_i = (Button) view.findViewById(R.id.bt_sickness_tnb_i);
        bt_sickness_tnb_ii = (Button) view.findViewById(R.id.bt_sickness_tnb_ii);
        bt_sickness_none = (Button) view.findViewById(R.id.bt_sickness_none);

        // Each button gets its own handler instance. The handler class has no fields and acts only
        // on the dialog's fields, so every instance behaves the same.
        bt_sickness_okbtn.setOnClickListener(new clickListener());
        bt_sickness_cancelbtn.setOnClickListener(new clickListener());
        bt_sickness_gxy.setOnClickListener(new clickListener());
        bt_sickness_fxb.setOnClickListener(new clickListener());
        bt_sickness_gxb.setOnClickListener(new clickListener());
        bt_sickness_dh.setOnClickListener(new clickListener());
        bt_sickness_xlsc.setOnClickListener(new clickListener());
        bt_sickness_sb.setOnClickListener(new clickListener());
        bt_sickness_xtxzb.setOnClickListener(new clickListener());
        bt_sickness_tnb_i.setOnClickListener(new clickListener());
        bt_sickness_tnb_ii.setOnClickListener(new clickListener());
        bt_sickness_none.setOnClickListener(new clickListener());
        
        initImageView();
        
        // The text is set before setEditEvent attaches the watcher. The starting text therefore
        // does not trigger afterTextChanged and cannot change the selection that initImageView
        // just restored.
        if(other != null) {
        	et_detail_sickness.setText(other);
        }
        setEditEvent();
        
        // Anchors the window to the bottom of the screen and sets its height to three quarters of
        // the display height; on a 1920-pixel-high display, (int)(1920 * 0.75) gives 1440. The
        // width is left as the style sets it.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        
        dm = context.getResources().getDisplayMetrics();
        
        lp.height = (int) (dm.heightPixels * 0.75); // 高度
        dialogWindow.setAttributes(lp);
	}
	
	/**
	 * Registers the single callback and replaces any earlier one. Call it before the user
	 * interacts, because onClick does nothing without it.
	 */
	public void addSicknessClickListener(SicknessClickListener clickListener) {
		this.onClickListener = clickListener;
	}
	
	/**
	 * Keeps option 9 consistent with the text field. A blank field with nothing selected selects
	 * 9, and a non-blank field while 9 is the only selection clears it.
	 */
	private void setEditEvent() {
		
		et_detail_sickness.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String normal = getNormal();
				// Blank means empty after trimming, so "  " counts as empty. A null normal means
				// no flag is set, and only then is 9 selected.
				if (et_detail_sickness.getText() == null || et_detail_sickness.getText().toString().trim().equals("")) {
					if (normal == null) {
						isCheck_none = true;
						bt_sickness_none.setBackgroundResource(R.drawable.btn_sickness_on);
		            	iv_sickness_none_trip.setVisibility(View.VISIBLE);
					}
					
				} else {
					// Only the exact string "9" clears it; with "0,9" or any other combination,
					// option 9 stays as it is. This can leave no option selected, which getNormal
					// reports as null. The next handled click lets setNoneButton select 9 again.
					if (normal != null && normal.equals("9")) {
						isCheck_none = false;
						bt_sickness_none.setBackgroundResource(R.drawable.btn_sickness);
						iv_sickness_none_trip.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}
	
	/**
     * 初始化ImageView 的状态值, 也就是问题的checkbox
     */
	private void initImageView() {
		// Flag table indexed 0 to 9; a 1 at position v means index v appears in indication.
		int[] ind = new int[10];
		try {
			// Splits on commas and marks each index; for "0,3,12", slots 0 and 3 are set and 12 is
			// skipped by the range check. Any exception, such as a null indication or a token like
			// " 3" that parseInt rejects, ends the loop and keeps only the indices marked before
			// it. A null indication marks nothing.
			String[] tmps = indication.split(",");
            for(int i = 0; i < tmps.length; i++) {
                int v = Integer.parseInt(tmps[i]);
                if(v >= 10) {
                	continue;
                }
                ind[v] = 1;
            }
            
		} catch(Exception e) {
			
		}
		
        // Each of the ten blocks sets the flag, marker and background together, in both the
        // selected and unselected branch, so state left from an earlier call is overwritten.
        if(ind[0] > 0) {
        	iv_sickness_gxy_trip.setVisibility(View.VISIBLE);
        	isCheck_gxy = true;
        	bt_sickness_gxy.setBackgroundResource(R.drawable.btn_sickness_on);
        } else {
        	iv_sickness_gxy_trip.setVisibility(View.INVISIBLE);
        	isCheck_gxy = false;
        	bt_sickness_gxy.setBackgroundResource(R.drawable.btn_sickness);
        }
        
        if(ind[1] > 0) {
        	iv_sickness_fxb_trip.setVisibility(View.VISIBLE);
        	isCheck_fxb = true;
        	bt_sickness_fxb.setBackgroundResource(R.drawable.btn_sickness_on);
        } else { 
        	iv_sickness_fxb_trip.setVisibility(View.INVISIBLE);
        	isCheck_fxb = false;
        	bt_sickness_fxb.setBackgroundResource(R.drawable.btn_sickness);
        }
        
        
        if(ind[2] > 0) {
        	iv_sickness_gxb_trip.setVisibility(View.VISIBLE);
        	isCheck_gxb = true;
        	bt_sickness_gxb.setBackgroundResource(R.drawable.btn_sickness_on);
        } else {
        	iv_sickness_gxb_trip.setVisibility(View.INVISIBLE);
        	isCheck_gxb = false;
        	bt_sickness_gxb.setBackgroundResource(R.drawable.btn_sickness);
        }
        
        if(ind[3] > 0) {
        	iv_sickness_dh_trip.setVisibility(View.VISIBLE); 
        	isCheck_dh = true;
        	bt_sickness_dh.setBackgroundResource(R.drawable.btn_sickness_on);
        } else {
        	iv_sickness_dh_trip.setVisibility(View.INVISIBLE);
        	isCheck_dh = false;
        	bt_sickness_dh.setBackgroundResource(R.drawable.btn_sickness);
        }
        
        if(ind[4] > 0) {
        	iv_sickness_xlsc_trip.setVisibility(View.VISIBLE);
        	isCheck_xlsc = true;
        	bt_sickness_xlsc.setBackgroundResource(R.drawable.btn_sickness_on);
        } else {
        	iv_sickness_xlsc_trip.setVisibility(View.INVISIBLE);
        	isCheck_xlsc = false;
        	bt_sickness_xlsc.setBackgroundResource(R.drawable.btn_sickness);
        }
        
        if(ind[5] > 0) {
        	iv_sickness_sb_trip.setVisibility(View.VISIBLE);
        	isCheck_sb = true;
        	bt_sickness_sb.setBackgroundResource(R.drawable.btn_sickness_on);
        } else {
        	iv_sickness_sb_trip.setVisibility(View.INVISIBLE);
        	isCheck_sb = false;
        	bt_sickness_sb.setBackgroundResource(R.drawable.btn_sickness);
        }
        
        
        if(ind[6] > 0) {
        	iv_sickness_xtxzb_trip.setVisibility(View.VISIBLE);
        	isCheck_xtxzb = true;
        	bt_sickness_xtxzb.setBackgroundResource(R.drawable.btn_sickness_on);
        } else {
        	iv_sickness_xtxzb_trip.setVisibility(View.INVISIBLE);
        	isCheck_xtxzb = false;
        	bt_sickness_xtxzb.setBackgroundResource(R.drawable.btn_sickness);
        }
        
        
        if(ind[7] > 0) {
        	iv_sickness_tnb_i_trip.setVisibility(View.VISIBLE);
        	isCheck_tnb_i = true;
        	bt_sickness_tnb_i.setBackgroundResource(R.drawable.btn_sickness_on);
        } else {
        	iv_sickness_tnb_i_trip.setVisibility(View.INVISIBLE);
        	isCheck_tnb_i = false;
        	bt_sickness_tnb_i.setBackgroundResource(R.drawable.btn_sickness);
        }
        
        
        if(ind[8] > 0) {
        	iv_sickness_tnb_ii_trip.setVisibility(View.VISIBLE);
        	isCheck_tnb_ii = true;
        	bt_sickness_tnb_ii.setBackgroundResource(R.drawable.btn_sickness_on);
        } else {
        	iv_sickness_tnb_ii_trip.setVisibility(View.INVISIBLE);
        	isCheck_tnb_ii = false;
        	bt_sickness_tnb_ii.setBackgroundResource(R.drawable.btn_sickness);
        }
        
        // Index 9 is applied as given, even alongside 0 to 8; exclusivity is enforced only later,
        // in onClick and setNoneButton.
        if(ind[9] > 0) {
        	iv_sickness_none_trip.setVisibility(View.VISIBLE);
        	isCheck_none = true;
        	bt_sickness_none.setBackgroundResource(R.drawable.btn_sickness_on);
        } else {
        	iv_sickness_none_trip.setVisibility(View.INVISIBLE);
        	isCheck_none = false;
        	bt_sickness_none.setBackgroundResource(R.drawable.btn_sickness);
        }
    }
	
	/**
	 * Rebuilds the selection from the ten flags as ascending comma-separated indices, or returns
	 * null when no flag is set; with flags 0, 3 and 9 set it returns "0,3,9". The first set flag
	 * starts the string, and each later block appends ",n", so there is never a leading comma.
	 */
	private String getNormal() {
		String ret = null;
        int i = 0;
        // i is always 0 here, and this is the first block, so ret is null either way and "0"
        // starts the string.
        if(isCheck_gxy) {
            if(i == 0) {
                ret = "0";
            } else {
                ret = ret + ",0";
            }
        }
        if(isCheck_fxb) {
            if(ret == null) {
                ret = "1";
            } else {
                ret = ret + ",1";
            }
        }
        if(isCheck_gxb) {
            if(ret == null) {
                ret = "2";
            } else {
                ret = ret + ",2";
            }
        }
        if(isCheck_dh) {
            if(ret == null) {
                ret = "3";
            } else {
                ret = ret + ",3";
            }
        }
        if(isCheck_xlsc) {
            if(ret == null) {
                ret = "4";
            } else {
                ret = ret + ",4";
            }
        }
        if(isCheck_sb) {
            if(ret == null) {
                ret = "5";
            } else {
                ret = ret + ",5";
            }
        }
        if(isCheck_xtxzb) {
            if(ret == null) {
                ret = "6";
            } else {
                ret = ret + ",6";
            }
        }
        if(isCheck_tnb_i) {
            if(ret == null) {
                ret = "7";
            } else {
                ret = ret + ",7";
            }
        }
        if(isCheck_tnb_ii) {
            if(ret == null) {
                ret = "8";
            } else {
                ret = ret + ",8";
            }
        }
        if(isCheck_none) {
            if(ret == null) {
                ret = "9";
            } else {
                ret = ret + ",9";
            }
        }
        return ret;
	}
	
	/**
	 * Enforces the exclusive index 9 after every handled click: any of 0 to 8 selected clears 9,
	 * and all of 0 to 8 cleared selects 9. The text field is not consulted, so 9 is selected here
	 * even if afterTextChanged had cleared it. Tapping 9 while it is the only selection flips it
	 * off, and this method turns it straight back on.
	 */
	private void setNoneButton() {
        boolean isShow = true;
        if(isCheck_gxy ||
           isCheck_fxb ||
           isCheck_gxb  ||
           isCheck_dh  ||
           isCheck_xlsc ||
           isCheck_sb ||
           isCheck_xtxzb ||
           isCheck_tnb_i ||
           isCheck_tnb_ii) {
            isShow = false;
        }
        if(!isShow) {
        	bt_sickness_none.setBackgroundResource(R.drawable.btn_sickness);
        	iv_sickness_none_trip.setVisibility(View.INVISIBLE);
        	isCheck_none = false;
        } else {
        	bt_sickness_none.setBackgroundResource(R.drawable.btn_sickness_on);
        	iv_sickness_none_trip.setVisibility(View.VISIBLE);
        	isCheck_none = true;
        }
    }
	
	/**
	 * Handler for all twelve buttons, dispatching on the view id. Each option case flips its flag
	 * and sets the button background and marker to match the new state.
	 */
	private class clickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The whole switch, and the setNoneButton call after it, is skipped until a callback
			// is registered.
			if(onClickListener != null) {
	            int id = v.getId();
	            
	            switch(id) {
	            	case R.id.bt_sickness_gxy:
	            		if(isCheck_gxy) {
	                        bt_sickness_gxy.setBackgroundResource(R.drawable.btn_sickness);
	                       	iv_sickness_gxy_trip.setVisibility(View.INVISIBLE);
	                    } else {
	                        bt_sickness_gxy.setBackgroundResource(R.drawable.btn_sickness_on);
	                       	iv_sickness_gxy_trip.setVisibility(View.VISIBLE);
	                    }
	                    isCheck_gxy = !isCheck_gxy;
	                    break;
	            	case R.id.bt_sickness_fxb:
	            		if(isCheck_fxb) {
	                        bt_sickness_fxb.setBackgroundResource(R.drawable.btn_sickness);
	                       	iv_sickness_fxb_trip.setVisibility(View.INVISIBLE);
	                    } else {
	                        bt_sickness_fxb.setBackgroundResource(R.drawable.btn_sickness_on);
	                       	iv_sickness_fxb_trip.setVisibility(View.VISIBLE);
	                    }
	                    isCheck_fxb = !isCheck_fxb;
	                    break;
	            	case R.id.bt_sickness_gxb:
	            		if(isCheck_gxb) {
	                        bt_sickness_gxb.setBackgroundResource(R.drawable.btn_sickness);
	                       	iv_sickness_gxb_trip.setVisibility(View.INVISIBLE);
	                    } else {
	                        bt_sickness_gxb.setBackgroundResource(R.drawable.btn_sickness_on);
	                       	iv_sickness_gxb_trip.setVisibility(View.VISIBLE);
	                    }
	                    isCheck_gxb = !isCheck_gxb;
	                    break;
	            	case R.id.bt_sickness_dh:
	            		if(isCheck_dh) {
	                        bt_sickness_dh.setBackgroundResource(R.drawable.btn_sickness);
	                       	iv_sickness_dh_trip.setVisibility(View.INVISIBLE);
	                    } else {
	                        bt_sickness_dh.setBackgroundResource(R.drawable.btn_sickness_on);
	                       	iv_sickness_dh_trip.setVisibility(View.VISIBLE);
	                    }
	                    isCheck_dh = !isCheck_dh;
	                    break;
	            	case R.id.bt_sickness_xlsc:
	            		if(isCheck_xlsc) {
	                        bt_sickness_xlsc.setBackgroundResource(R.drawable.btn_sickness);
	                       	iv_sickness_xlsc_trip.setVisibility(View.INVISIBLE);
	                    } else {
	                        bt_sickness_xlsc.setBackgroundResource(R.drawable.btn_sickness_on);
	                       	iv_sickness_xlsc_trip.setVisibility(View.VISIBLE);
	                    }
	                    isCheck_xlsc = !isCheck_xlsc;
	                    break;
	            	case R.id.bt_sickness_sb:
	            		if(isCheck_sb) {
	                        bt_sickness_sb.setBackgroundResource(R.drawable.btn_sickness);
	                       	iv_sickness_sb_trip.setVisibility(View.INVISIBLE);
	                    } else {
	                        bt_sickness_sb.setBackgroundResource(R.drawable.btn_sickness_on);
	                       	iv_sickness_sb_trip.setVisibility(View.VISIBLE);
	                    }
	                    isCheck_sb = !isCheck_sb;
	                    break;
	            	case R.id.bt_sickness_xtxzb:
	            		if(isCheck_xtxzb) {
	                        bt_sickness_xtxzb.setBackgroundResource(R.drawable.btn_sickness);
	                       	iv_sickness_xtxzb_trip.setVisibility(View.INVISIBLE);
	                    } else {
	                        bt_sickness_xtxzb.setBackgroundResource(R.drawable.btn_sickness_on);
	                       	iv_sickness_xtxzb_trip.setVisibility(View.VISIBLE);
	                    }
	                    isCheck_xtxzb = !isCheck_xtxzb;
	                    break;
	            	case R.id.bt_sickness_tnb_i:
	            		if(isCheck_tnb_i) {
	                        bt_sickness_tnb_i.setBackgroundResource(R.drawable.btn_sickness);
	                       	iv_sickness_tnb_i_trip.setVisibility(View.INVISIBLE);
	                    } else {
	                        bt_sickness_tnb_i.setBackgroundResource(R.drawable.btn_sickness_on);
	                       	iv_sickness_tnb_i_trip.setVisibility(View.VISIBLE);
	                    }
	                    isCheck_tnb_i = !isCheck_tnb_i;
	                    break;
	            	case R.id.bt_sickness_tnb_ii:
	            		if(isCheck_tnb_ii) {
	                        bt_sickness_tnb_ii.setBackgroundResource(R.drawable.btn_sickness);
	                       	iv_sickness_tnb_ii_trip.setVisibility(View.INVISIBLE);
	                    } else {
	                        bt_sickness_tnb_ii.setBackgroundResource(R.drawable.btn_sickness_on);
	                       	iv_sickness_tnb_ii_trip.setVisibility(View.VISIBLE);
	                    }
	                    isCheck_tnb_ii = !isCheck_tnb_ii;
	                    break;
	            	case R.id.bt_sickness_none:
	            		// Tapping 9 while it is selected only clears its own visuals; the flag
	            		// flip below and then setNoneButton decide the final state.
	            		if(isCheck_none) {
	                        bt_sickness_none.setBackgroundResource(R.drawable.btn_sickness);
	                       	iv_sickness_none_trip.setVisibility(View.INVISIBLE);
	                    } else {
	                    	// 如果点击“无”，则“无”被check中，并将其他的9项都unchecked
	                        bt_sickness_none.setBackgroundResource(R.drawable.btn_sickness_on);
	                       	iv_sickness_none_trip.setVisibility(View.VISIBLE);
	                       	iv_sickness_gxy_trip.setVisibility(View.INVISIBLE);
	                    	isCheck_gxy = false;
		                    bt_sickness_gxy.setBackgroundResource(R.drawable.btn_sickness);
		                    
		                    iv_sickness_fxb_trip.setVisibility(View.INVISIBLE);
		                    isCheck_fxb = false;
		                    bt_sickness_fxb.setBackgroundResource(R.drawable.btn_sickness);
		                    
		                    iv_sickness_gxb_trip.setVisibility(View.INVISIBLE);
		                    isCheck_gxb = false;
		                    bt_sickness_gxb.setBackgroundResource(R.drawable.btn_sickness);
		                    
		                    iv_sickness_dh_trip.setVisibility(View.INVISIBLE);
		                    isCheck_dh = false;
		                    bt_sickness_dh.setBackgroundResource(R.drawable.btn_sickness);
		                    
		                    iv_sickness_xlsc_trip.setVisibility(View.INVISIBLE);
		                    isCheck_xlsc = false;
		                    bt_sickness_xlsc.setBackgroundResource(R.drawable.btn_sickness);
		                    
		                    iv_sickness_sb_trip.setVisibility(View.INVISIBLE);
		                    isCheck_sb = false;
		                    bt_sickness_sb.setBackgroundResource(R.drawable.btn_sickness);
		                    
		                    iv_sickness_xtxzb_trip.setVisibility(View.INVISIBLE);
		                    isCheck_xtxzb = false;
		                    bt_sickness_xtxzb.setBackgroundResource(R.drawable.btn_sickness);
		                    
		                    iv_sickness_tnb_i_trip.setVisibility(View.INVISIBLE);
		                    isCheck_tnb_i = false;
		                    bt_sickness_tnb_i.setBackgroundResource(R.drawable.btn_sickness);
		                    
		                    iv_sickness_tnb_ii_trip.setVisibility(View.INVISIBLE);
		                    isCheck_tnb_ii = false;
		                    bt_sickness_tnb_ii.setBackgroundResource(R.drawable.btn_sickness);
	                    }
	                    // Flipped after the branch, so the unselect branch ends false and the
	                    // select branch ends true, with 0 to 8 already cleared.
	                    isCheck_none = !isCheck_none;
	                    break;
	            		
	            	case R.id.bt_sickness_okbtn:
	            		// The flags are read before setNoneButton runs, so the reported selection
	            		// is the one on screen at the tap. It can be null, for example when
	            		// nothing was selected at the start and no option has been tapped.
	            		String normal = getNormal();
	            		String uother = et_detail_sickness.getText().toString();
	            		// Whitespace-only text is reported as null; any other text is passed
	            		// untrimmed.
	            		if(uother.trim().equals("")) {
                            uother = null;
                        }
	            		// This handler does not dismiss the dialog; it only reports the values.
	            		onClickListener.doOk(normal, uother);
	            		
	            		break;
	            	case R.id.bt_sickness_cancelbtn:
	            		// Only notifies the callback; the selection and the text are left
	            		// unchanged.
	            		onClickListener.doCancel();
	            		break;
	            
	            }
	            // Runs for every button, OK and cancel included, after the case has updated the
	            // flags.
	            setNoneButton();
			}
		}
		
	}
	
	/**
	 * Receiver for the dialog's result, registered with addSicknessClickListener.
	 */
	public interface SicknessClickListener {
		/**
		 * normal is the getNormal string, such as "0,3", or null when no flag is set; other is the
		 * field text, or null when it is blank.
		 */
		void doOk(String normal, String other);
		void doCancel();
    }

}
