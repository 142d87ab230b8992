/*
 * Shows the stored list of free-charge items in a ListView and reacts to taps on them. A
 * CursorAdapter draws each row from a cursor over ChargeDatabase, and the tap listener reads the
 * same cursor, so the rows on screen and the data behind taps come from one place. A tapped item
 * whose app is installed and launchable is opened. Any other known item is passed to
 * ChargeDatabase.ChargeClicked. When a network is connected, a background thread refreshes the
 * list through WSEvvoliaDoor. Every change ends with requery plus notifyDataSetChanged, and
 * onDestroy closes the dialog, the cursor and the database.
 */
package com.evvolia.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolia.door.ChargeDatabase;
import com.evvolia.door.FileUtil;
import com.evvolia.door.R;
import com.evvolia.door.WSEvvoliaDoor;

public class ActEvvoliaCharge extends Activity {
	/**
	 * Text colour for rows whose state is at or past STATE_COMPLETE. Those rows also get the
	 * grayscale icon filter.
	 */
	static private int msColorDisable = 0x30ffffff;
	/**
	 * Passed as the second argument of ChargeRefresh. It is public and static, so other code can
	 * change it before this screen starts a refresh.
	 */
	public static int msAgeLimit = 15;
	/**
	 * Cursor over all charge items. The adapter and the tap listener share it, and list positions
	 * map straight onto its rows. It stays open until onDestroy.
	 */
	private Cursor mCs;
	private ChargeDatabase mDb;
	private adapterCharge mAdapter;
	private ListView mList;
	private ColorFilter mFilterGray;
	private ProgressDialog mDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_NoTitleBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_charge);
		// The result stays cancelled unless _CheckInstalled later finds installed items.
		setResult(RESULT_CANCELED);
		
		// A saturation of 0 makes a grayscale filter, which dims the icons of finished items.
		ColorMatrix x=new ColorMatrix();
		x.setSaturation(0.0f);
		mFilterGray = new ColorMatrixColorFilter( x );
		
		try {
			Button btnHelp = findViewById(R.id.id_btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new AlertDialog.Builder(ActEvvoliaCharge.this)
						.setTitle("도움말")
						.setMessage(R.string.str_help)
						.create()
						.show();
				}});
			
			// Opened here and kept open until onDestroy, because mCs reads from it.
			mDb = new ChargeDatabase(this, true);
			mCs = mDb.queryAllChargeItems();
			mAdapter = new adapterCharge(this, mCs);
			mList = findViewById(R.id.id_list);
			mList.setAdapter(mAdapter);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Moves the shared cursor to the tapped row. The column indexes were
						// cached by the adapter's constructor.
						mCs.moveToPosition(position);
						int kind = mCs.getInt(mAdapter.nPosKind);
						String cmd = mCs.getString(mAdapter.nPosCommand);
						String packageName = mCs.getString(mAdapter.nPosPackage);
						int state = mCs.getInt(mAdapter.nPosState);
						// NONE and CLICKED go straight to ChargeClicked. CHECKED, COMPLETE and
						// PREINSTALL first try to launch the app. An unrecognised state does
						// nothing.
						switch(state) {
							case ChargeDatabase.STATE_NONE:
							case ChargeDatabase.STATE_CLICKED:
								break;
							case ChargeDatabase.STATE_CHECKED:
							case ChargeDatabase.STATE_COMPLETE:
							case ChargeDatabase.STATE_PREINSTALL:	{
									PackageManager pm = getPackageManager();
									Intent intent = new Intent(Intent.ACTION_MAIN);
									intent.setPackage(packageName);
									intent.addCategory(Intent.CATEGORY_LAUNCHER);
									// Looks for the package's launcher activity. If none is found,
									// the break falls through to ChargeClicked.
									ResolveInfo r = pm.resolveActivity(intent, 0);
									if(r!=null) {
										intent.setClassName(packageName, r.activityInfo.name);
										startActivity(intent);
										return;
									}
								} break;
							default:
								return;
						}
						// Not yet handled, or installed without a launchable activity
						ChargeDatabase.ChargeClicked(ActEvvoliaCharge.this, (int)id, kind, cmd, state==ChargeDatabase.STATE_NONE);
						// Reloads the rows so the new state shows at once.
						mCs.requery();
						mAdapter.notifyDataSetChanged();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}});
			// Without a connection, the list shows only what is already stored.
			if (FileUtil.isNetworkConnected(ActEvvoliaCharge.this))	 {
				final ProgressDialog dlg = mDlg = ProgressDialog.show(this, "무료 충전소","목록을 받는 중입니다...", false);
				dlg.show();
				// The network refresh runs off the UI thread. The cursor requery and the adapter
				// update must run on the UI thread, so they are posted back with runOnUiThread.
				new Thread(new Runnable() { public void run() {
					WSEvvoliaDoor.ChargeRefresh(ActEvvoliaCharge.this, msAgeLimit, null);
					dlg.cancel();
					runOnUiThread(new Runnable() { public void run() {
						if (isDestroyed()) return; // 목록을 받는 중에 화면을 떠났다
						mCs.requery();
						mAdapter.notifyDataSetChanged();
					}});
					dlg.cancel();
				}} ).start();
			}else
				Toast.makeText(this, "네트워크 연결이 없습니다", Toast.LENGTH_LONG).show();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Dismisses the progress dialog in case the refresh thread has not cancelled it yet.
			if (mDlg!=null) mDlg.dismiss();
			if (mCs!=null) mCs.close();
			if (mDb!=null) mDb.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	/**
	 * ChargeCheckInstalled returns a count. Any positive count marks the result RESULT_OK and
	 * reloads the list. Nothing resets the result, so once set it stays OK for the rest of this
	 * activity's life.
	 */
	private synchronized void _CheckInstalled() {
		if (ChargeDatabase.ChargeCheckInstalled(this)>0)  {
			setResult(RESULT_OK);
			mCs.requery();
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onResume() {
		// Runs on every resume, including a return from an app or page opened by a tap, so state
		// changes appear without a manual refresh.
		_CheckInstalled();
		super.onResume();
	}
	/**
	 * Caches the column indexes once, in the constructor, so bindView and the tap listener avoid
	 * repeated lookups.
	 */
	private class adapterCharge extends CursorAdapter {
        public int nPosID; 
        public int nPosTitle; 
        public int nPosInfo; 
        public int nPosCommand; 
        public int nPosKind; 
        public int nPosState; 
        public int nPosPoint; 
        public int nPosImage;
        public int nPosPackage; 
        
        public adapterCharge(Context context, Cursor c) {
			super(context, c);
			// getColumnIndex returns -1 if the query did not select that column.
			nPosID = c.getColumnIndex(ChargeDatabase._COL_ID);
			nPosTitle = c.getColumnIndex(ChargeDatabase._COL_TITLE);
			nPosInfo = c.getColumnIndex(ChargeDatabase._COL_INFO);
			nPosCommand = c.getColumnIndex(ChargeDatabase._COL_COMMAND);
			nPosKind = c.getColumnIndex(ChargeDatabase._COL_ADSKIND);
			nPosState = c.getColumnIndex(ChargeDatabase._COL_STATE);
			nPosPoint = c.getColumnIndex(ChargeDatabase._COL_POINT);
			nPosImage = c.getColumnIndex(ChargeDatabase._COL_IMAGEFILE);
			nPosPackage = c.getColumnIndex(ChargeDatabase._COL_PACKAGE);
        }
		@Override
		public void bindView(View view, Context context, Cursor c) {
			try	{
				itemLay itemV = (itemLay) view.getTag();
				itemV.textTitle.setText(c.getString(nPosTitle));
				itemV.textInfo.setText(c.getString(nPosInfo));
				itemV.textPoint.setText(c.getInt(nPosPoint)+"원 충전");
				String s = "";
				int state = c.getInt(nPosState);
				// Picks the status label by state. An unrecognised state leaves the label empty.
				switch(state) {
					case ChargeDatabase.STATE_NONE: s = "<클릭>"; break;
					case ChargeDatabase.STATE_CLICKED: s = "확인중"; break;
					case ChargeDatabase.STATE_CHECKED: s = "설치 완료"; break;
					case ChargeDatabase.STATE_COMPLETE: s = "지급 완료"; break;
					case ChargeDatabase.STATE_PREINSTALL: s = "설치된 항목"; break;
				}
				itemV.textElse.setText(s);
				// Alternates between two translucent backgrounds by row parity, for example darker
				// on positions 0, 2 and 4.
				itemV.layMain.setBackgroundColor((c.getPosition()%2) == 0 ? 0x80202020 : 0x80404040);
				// Loads the item's image by its row id, and falls back to the bundled icon when
				// none is available.
				Bitmap b = WSEvvoliaDoor.ChargeLoadImage(c.getLong(nPosID));
				if (b!=null) itemV.imageIcon.setImageBitmap(b);
				else itemV.imageIcon.setImageResource(R.drawable.icon_charge);
				// States below STATE_COMPLETE are drawn active. Completed and preinstalled items
				// are dimmed and their icons turned gray.
				if (state<ChargeDatabase.STATE_COMPLETE)  {
					itemV.textTitle.setTextColor(0xffc0ffc0);
					itemV.textInfo.setTextColor(0xffffffff);
					itemV.textPoint.setTextColor(0xffffffff);
					itemV.imageIcon.setColorFilter(null);
				}  else {
					itemV.textTitle.setTextColor(msColorDisable);
					itemV.textInfo.setTextColor(msColorDisable);
					itemV.textPoint.setTextColor(msColorDisable);
					itemV.imageIcon.setColorFilter(mFilterGray);
				}
			}catch(Exception e)	{
				e.printStackTrace();
			}
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			try	{
				LayoutInflater inflater = LayoutInflater.from(context);
				// The holder stored as the tag lets bindView reuse these views without calling
				// findViewById again.
				View view = inflater.inflate(R.layout.lay_charge_item, null);			
				itemLay itemV = new itemLay();
				itemV.layMain = view.findViewById(R.id.id_lay_main);
				itemV.textTitle = view.findViewById(R.id.id_title);
				itemV.textInfo = view.findViewById(R.id.id_info);
				itemV.textPoint = view.findViewById(R.id.id_point);
				itemV.textElse = view.findViewById(R.id.id_else);
				itemV.imageIcon = view.findViewById(R.id.id_icon);
	            view.setTag(itemV);       
	            return view;
			}catch(Exception e)	{
				e.printStackTrace();
			}
			return null;
		}
		private class itemLay
		{
			RelativeLayout layMain;
			TextView textTitle;
			TextView textInfo;
			TextView textPoint;
			TextView textElse;
			ImageView imageIcon;
		}
	}
}
