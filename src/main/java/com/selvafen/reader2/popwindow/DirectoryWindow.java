/*
 * Lists the book's directory titles in a full-screen popup and, when one is tapped, moves the
 * reader to the start page of the lesson that the title points to. The list is built once in the
 * constructor from DirectoryInfo. The tapped position indexes both its titles and its pages
 * arrays. Dismissal is reported to the activity when it implements OnDismissListener.
 */
package com.selvafen.reader2.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.selvafen.reader2.R;
import com.selvafen.reader2.ReaderWrapper;
import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.data.DirectoryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectoryWindow implements OnItemClickListener{
	private PopupWindow popupWindow = null;
	private ReaderWrapper wrapper;
	private Context context;
	private DirectoryInfo directoryInfo;
	private ListView listView;
	public DirectoryWindow(Activity context,ReaderWrapper wrapper) {
		this.wrapper = wrapper;
		this.context = context;
		LayoutInflater inflater = context.getLayoutInflater();
		View root = inflater.inflate(R.layout.directory_popupwindow, null, false);
		
		directoryInfo = wrapper.getBook().getDirectoryInfo();
		List<Map<String, String> > infos = new ArrayList<Map<String, String>>(directoryInfo.getNum());
		// 填充数据
		for( int i=0; i<directoryInfo.getNum();i++){
			Map<String, String> item = new HashMap<String, String>();
			item.put("name", directoryInfo.getTitles()[i]);
			infos.add(item);
		}
		
		String[] from = {"name"};
		int[] to = {R.id.listview_textview,};
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, infos, R.layout.listview, from,to);
		listView = (ListView)root.findViewById(R.id.list_view);
		listView.setAdapter(simpleAdapter);
		listView.setSelector(R.drawable.selected);
		listView.setOnItemClickListener(this);
		
		popupWindow = new PopupWindow(root, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		popupWindow.setAnimationStyle(R.style.animations_fade);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(false);
		if( context instanceof OnDismissListener ){
			popupWindow.setOnDismissListener((OnDismissListener)context);
		}
	}
	
	public void show(View parent){
		// A book without directory entries only gets a short toast instead of an empty list.
		if( directoryInfo.getNum() > 0){
			popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
		}else{
			Toast.makeText(context, "本书没有目录", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void hide(){
		popupWindow.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		int page = directoryInfo.getPages()[index];
		Book book = wrapper.getBook();
		int [] classPages = book.getClassPages();
		// The page becomes an offset from getValuePage, clamped into classPages. With value page
		// 4, page 2 gives 0 and page 7 gives 3, while page 30 with ten entries gives 9.
		int classIndex = page - book.getValuePage();
		classIndex = classIndex<0?0:classIndex;
		classIndex = classIndex>=classPages.length?classPages.length-1:classIndex;
		wrapper.setDirectory(classPages[classIndex]);
		hide();
	}
}
