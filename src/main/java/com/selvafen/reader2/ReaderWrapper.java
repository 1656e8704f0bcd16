/*
 * Binds a Book's page images and nodes to the reader screen and switches between reading modes
 * (ReaderModel subclasses). The constructor looks up the views and pop-up windows from the
 * activity. setBook must run before most other methods, because they dereference book and model.
 * Key presses, taps and callbacks from the active model update currNode and show that node through
 * PagesLayout. A mode is replaced by destroying the current model and building a new one, in
 * setReaderModel or onModelResult. The model drives the evaluation panel and pop-ups back through
 * the listener methods.
 */
package com.selvafen.reader2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.data.Node;
import com.selvafen.reader2.evaluate.Evaluate;
import com.selvafen.reader2.evaluate.result.ReadSentenceResult;
import com.selvafen.reader2.module.ReaderAuthor;
import com.selvafen.reader2.module.ReaderModel;
import com.selvafen.reader2.module.ReaderNewWord;
import com.selvafen.reader2.module.ReaderSelect;
import com.selvafen.reader2.module.ReaderStudy;
import com.selvafen.reader2.module.ReaderTeach;
import com.selvafen.reader2.popwindow.AuthorWindow;
import com.selvafen.reader2.popwindow.NewWordWindow;
import com.selvafen.reader2.popwindow.NodeContentWindow;
import com.selvafen.reader2.view.EvaluateResultView;
import com.selvafen.reader2.view.PagesLayout;
import com.selvafen.reader2.voice.PromptVoice;

import java.util.List;

public class ReaderWrapper implements ReaderModel.OnReaderModelListener, PagesLayout.IOnReaderTeachListener {

	private Book book = null;
	private ReaderModel model = null;
	private Evaluate evaluate;
	private NodeContentWindow nodeContentWindow;
	private AuthorWindow authorWindow;
	private NewWordWindow newWordWindow;
	
	private Context context;
	private View contentView;
	private PagesLayout pagesLayout;
	private View evaluateView;
	private View backgroundView;
	private TextView textView;
	private ImageView imageView;
	private EvaluateResultView resultView;
	
	/**
	 * Index into book.getNodes() of the highlighted node; -1 means none yet. Teach mode sets it to
	 * startNode - 1 so that nextNode's first step lands on the start node.
	 */
	private int currNode = -1;
	
	/**
	 * Views are found by id in the activity, so its content view must already be set. Registers
	 * this object for taps on the pages.
	 */
	public ReaderWrapper(Activity activity) {
        this.context = activity;

        contentView = activity.findViewById(R.id.content);
        
        pagesLayout = (PagesLayout)activity.findViewById(R.id.pagesLayout);
        pagesLayout.setOnReaderTeachListener(this);

        evaluateView = activity.findViewById(R.id.evaluate);
        backgroundView = activity.findViewById(R.id.background);
        textView = (TextView)activity.findViewById(R.id.textView);
        imageView = (ImageView)activity.findViewById(R.id.imageView);
        resultView = (EvaluateResultView)activity.findViewById(R.id.evaluateResult);

        nodeContentWindow = new NodeContentWindow(activity);
        authorWindow = new AuthorWindow(activity);
        
        evaluate = new Evaluate(context);
        
        newWordWindow = new NewWordWindow(activity);
	}
	
	/**
	 * Opens the book at node 0 of the given page, shows both page images and enters teach mode,
	 * which highlights the first eligible node from node 0.
	 */
	public void setBook(String path, int page) {
		book = new Book(path);
		book.setCurrPage(page);
		book.setStartNode(0);
		pagesLayout.setPageBitamp(book.getLeftPageImage(), book.getRightPageImage());
		setReaderModel(READER_MODE_TEACH);
	}
	
	public Book getBook() {
		return book;
	}
	
	/**
	 * Unlike setPage, keeps the book's current start node.
	 */
	public void setDirectory(int page) {
		book.setCurrPage(page);
		book.setChineseMode(false);
		pagesLayout.setPageBitamp(book.getLeftPageImage(), book.getRightPageImage());
		setReaderModel(READER_MODE_TEACH);
	}
	/**
	 * Turns Chinese mode off and restarts at node 0 before the teach mode highlights a node.
	 */
	public void setPage(int page) {
		book.setCurrPage(page);
		book.setStartNode(0);
		book.setChineseMode(false);
		pagesLayout.setPageBitamp(book.getLeftPageImage(), book.getRightPageImage());
		setReaderModel(READER_MODE_TEACH);
	}
	
	
	public void resume() {
		setReaderModel(READER_MODE_TEACH);
	}

	/**
	 * Same as pause, but also cancels a running evaluation.
	 */
	public void popupwindow(){
		model.voiceClearAll();
		model.stopTimer();
		model.cancelEvaluation();
		nodeContentWindow.hide();
		hideEvaluate();
	}
	/**
	 * Keeps the current model; resume replaces it with a fresh teach mode.
	 */
	public void pause() {
		model.voiceClearAll();
		model.stopTimer();
		nodeContentWindow.hide();
		hideEvaluate();
	}
	
	public void destory() {
		if(book!=null) {
			book.release();
			book = null;
		}
	}
	
	/**
	 * Steps by 2 because a spread shows a left and a right page, e.g. page 4 goes to 6; no bounds
	 * check is done here.
	 */
	public void nextPage() {
		int page = book.getCurrPage();
		setPage(page + 2);
	}
	
	public void prevPage() {
		int page = book.getCurrPage();
		setPage(page - 2);
	}

	public boolean enable() {
		return book.isHasNormalNode();
	}
	
	/**
	 * Walks forward from currNode and wraps at the end. It skips nodes with neither English nor
	 * Chinese voice and nodes with the hide flag. The loop's only exit is finding such a node.
	 * Example: with 5 nodes and currNode 4, next becomes 5, wraps to 0 and is tested there.
	 */
	private boolean nextNode() {
		if(book.isHasNormalNode()) {
			List<Node> nodes = book.getNodes();
			int next = currNode;
			do {
				next++;
				if(next==nodes.size()) {
					next = 0;
				}
				Node node = nodes.get(next);
				if(node.getEnglishVoiceLen()==0&&node.getChineseVoiceLen()==0) {
					continue;
				}
				int cls = node.getClassFlag();
				if((cls&Node.NODE_STYLE_HIDE)==0) {
					currNode = next;
					break;
				}
			} while(true);
			Node node = book.getNodes().get(currNode);
			showCurrentNode(node);
			return true;
		}
		return false;
	}
	
	/**
	 * Mirror of nextNode. From currNode 0 or -1, prev drops below 0 and wraps to the last index.
	 */
	private boolean prevNode() {
		if(book.isHasNormalNode()) {
			List<Node> nodes = book.getNodes();
			int prev = currNode;
			do {
				prev--;
				if(prev<0) {
					prev = nodes.size() - 1;
				}
				Node node = nodes.get(prev);
				if(node.getEnglishVoiceLen()==0&&node.getChineseVoiceLen()==0) {
					continue;
				}
				int cls = node.getClassFlag();
				if((cls&Node.NODE_STYLE_HIDE)==0) {
					currNode = prev;
					break;
				}
			} while(true);
			Node node = book.getNodes().get(currNode);
			showCurrentNode(node);
			return true;
		}
		return false;
	}
	
	/**
	 * Squared distance from n1's right edge to n2's left edge horizontally, both shifted by their
	 * offsets, and between their vertical centres. Example: n1 right 100, top 10, bottom 30; n2
	 * left 130, top 20, bottom 40, offsets 0: dx = -30, dy = -10, result 1000. The square root is
	 * not needed because the value is only compared.
	 */
	private int distance(Node n1, Node n2) {
		int dx = n1.getRight() + n1.getOffset() - (n2.getLeft() + n2.getOffset());
		int dy = n1.getTop() + (n1.getBottom() - n1.getTop())/2 - (n2.getTop() + (n2.getBottom()-n2.getTop())/2);
		return dx * dx + dy * dy;
	}
	
	/**
	 * Picks the closest eligible node whose right edge is at or left of the current node's left
	 * edge; on ties the lower index wins. Needs currNode to be a valid index. Returns true even
	 * when no node qualifies and the focus stays put.
	 */
	private boolean leftNode() {
		if(book.isHasNormalNode()) {
			int left = -1;
			int minDistance = Integer.MAX_VALUE;
			List<Node> nodes = book.getNodes();
			Node current = nodes.get(currNode);
			for(int i=0;i<nodes.size();i++) {
				Node node = nodes.get(i);
				if(node.getEnglishVoiceLen()==0&&node.getChineseVoiceLen()==0) {
					continue;
				}
				int cls = node.getClassFlag();
				if((cls&Node.NODE_STYLE_HIDE)!=0) {
					continue;
				}
				if(!(node.getRight() + node.getOffset() <=  current.getLeft() + current.getOffset())) {
					continue;
				}

				int d = distance(node, current);
				if(minDistance>d) {
					minDistance = d;
					left = i;
				}
			}
			if(left!=-1) {
				currNode = left;
				Node node = book.getNodes().get(currNode);
				showCurrentNode(node);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Like leftNode, but candidates must start at or right of the current node's right edge, and
	 * it returns false when none qualifies.
	 */
	private boolean rightNode() {
		if(book.isHasNormalNode()) {
			int right = -1;
			int minDistance = Integer.MAX_VALUE;
			List<Node> nodes = book.getNodes();
			Node current = nodes.get(currNode);
			for(int i=0;i<nodes.size();i++) {
				Node node = nodes.get(i);
				if(node.getEnglishVoiceLen()==0&&node.getChineseVoiceLen()==0) {
					continue;
				}
				int cls = node.getClassFlag();
				if((cls&Node.NODE_STYLE_HIDE)!=0) {
					continue;
				}
				if(!(node.getLeft() + node.getOffset() >= current.getRight() + current.getOffset())) {
					continue;
				}

				int d = distance(current, node);
				if(minDistance>d) {
					minDistance = d;
					right = i;
				}
			}
			if(right!=-1) {
				currNode = right;
				Node node = book.getNodes().get(currNode);
				showCurrentNode(node);
				return true;
			}
		}
		return false;
	}
	
	public void repeat() {
		if(model!=null) {
			model.repeate();
		}
	}

	private void showCurrentNode(Node node) {
		pagesLayout.showNode(node);
	}

	/**
	 * Needs currNode to be a valid index; -1 throws.
	 */
	public void showNode() {
		Node node = book.getNodes().get(currNode);
		pagesLayout.showNode(node);
	}
	
	public void hideNode() {
		pagesLayout.hideNode();
	}
	
	/**
	 * Clears the pop-up, the evaluation panel and any evaluation first. Up and down step through
	 * list order, while left and right move spatially. Keys not handled here return false.
	 */
	public boolean dispatchKeyEvent(int keyCode) {
		nodeContentWindow.hide();
		hideEvaluate();
		model.cancelEvaluation();
		// The first key press in teach mode hands control to study mode; the study case of
		// setReaderModel leaves currNode unchanged.
		if(model instanceof ReaderTeach) {
			setReaderModel(READER_MODE_STUDY);
		}
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			result = prevNode();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			result = nextNode();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			result = leftNode();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			result = rightNode();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// currNode can be -1 on a spread with no selectable node, so the bounds check comes before
			// get().
			if(currNode>=0&&currNode<book.getNodes().size()) {
				Node node = book.getNodes().get(currNode);
				model.nodeRequest(node);
			}
			result = true;
			break;
		}
		return result;
	}
	
	/**
	 * Evaluates the current node; on a spread with no selectable node there is none to evaluate.
	 */
	public void startEvaluate() {
		// A mode other than study is replaced first. voiceClearAll then runs after the study-start
		// prompt played in setReaderModel.
		if(!(model instanceof ReaderStudy)) {
			setReaderModel(READER_MODE_STUDY);
			model.voiceClearAll();
		}
		if(currNode>=0&&currNode<book.getNodes().size()) {
			Node node = book.getNodes().get(currNode);
			model.startEvaluation(node);
		}
	}
	
	public void stopEvaluate() {
		model.stopEvaluation();
	}

	@Override
	public void onModelResult(Node node) {
		nodeContentWindow.hide();
		model.destory();
		int cls = node!=null?node.getClassFlag():0;
    	int action = READER_MODE_STUDY;
    	if((cls&Node.NODE_STYLE_AUTHOR)!=0) {
    		action = READER_MODE_AUTHOR;
    	} else if((cls&Node.NODE_STYLE_NEWWORD)!=0) {
    		action = READER_MODE_NEWWORD;
    	}
		switch(action) {
		case READER_MODE_STUDY:
        	model = new ReaderStudy(context, book, this, evaluate);
			break;
		case READER_MODE_AUTHOR:
			model = new ReaderAuthor(context, book, this);
			break;
		case READER_MODE_NEWWORD:
			model = new ReaderNewWord(context, book, this);
			break;
		default:
			break;
		}
		model.create(node);
	}
	
	/**
	 * Mode codes passed to setReaderModel and used by onModelResult; setReaderModel handles only
	 * TEACH, STUDY, SELECT and AUTHOR.
	 */
	public static final int READER_MODE_STUDY = 0x0000c9;
	public static final int READER_MODE_SELECT = 0x0000cb;
	public static final int READER_MODE_TEACH = 0x0000cc;
	public static final int READER_MODE_TUTOR = 0x0000cd;
	public static final int READER_MODE_PAGEID = 0x0000ce;
	public static final int READER_MODE_CHOICE = 0x0000cf;
	public static final int READER_MODE_WRITE = 0x0000d0;
	public static final int READER_MODE_YESNO = 0x0000d1;
	public static final int READER_MODE_NEWWORD = 0x0000d2;
	public static final int READER_MODE_SELBOOK = 0x0000d3;
	public static final int READER_MODE_READWORD = 0x0000d4;
	public static final int READER_MODE_AUTHOR = 0x0000d5;
	public static final int READER_MODE_QUESTION = 0x0000ca;

	/**
	 * Hides the pop-up and destroys the previous model before building the new one. For teach
	 * mode, currNode is set and nextNode runs before the model exists. Example: startNode 0 gives
	 * currNode -1, so nextNode tests index 0 first.
	 */
	public void setReaderModel(int action) {
		nodeContentWindow.hide();
		if(model!=null) {
			model.destory();
		}
		switch(action) {
			case READER_MODE_TEACH:
				currNode = book.getStartNode() - 1;
				nextNode();
	        	model =  new ReaderTeach(context, book, this);
				break;
			case READER_MODE_STUDY:
	        	model = new ReaderStudy(context, book, this, evaluate);
	        	model.voiceClearAll();
	        	model.playPrompt(PromptVoice.ID_STUDY_START);
				break;
			case READER_MODE_SELECT:
	        	model = new ReaderSelect(context, book, this);
				break;
			case READER_MODE_AUTHOR:
				model = new ReaderAuthor(context, book, this);
				break;
		}
		model.create();
	}

	@Override
	public void showNodeContent(Node node, int language) {
		// Anchors the pop-up to the content view at the node's on-screen rectangle.
		nodeContentWindow.show(contentView, pagesLayout.getNodeRect(node), node, language);
	}
	@Override
	public void hideNodeContent() {
		nodeContentWindow.hide();
	}
	
	/**
	 * Matches by reference, so only the same Node object in the current list counts; returns -1
	 * when it is absent.
	 */
	private int getNodeIndex(Node node) {
		int result = -1;
		List<Node> nodes = book.getNodes();
		for(int i=0;i<nodes.size();i++) {
			if(node==nodes.get(i)) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	@Override
	public void onNodeChanged(Node node) {
		// A node that is no longer in the list (a late message of a mode from before a page turn)
		// leaves currNode as it was.
		int index = getNodeIndex(node);
		if(index!=-1) {
			currNode = index;
		}
		// The node is highlighted even when getNodeIndex did not find it.
		showCurrentNode(node);
	}

	@Override
	public void hideEvaluate() {
		evaluateView.setVisibility(View.GONE);
	}

	@Override
	public void showAuthorWindow(String author) {
    	authorWindow.show(backgroundView, author);	
	}

	@Override
	public void showNewWordWindow(Node node) {
		newWordWindow.show(backgroundView, book, node);
	}

	@Override
	public void showEvaluating(String prompt) {
		textView.setText(prompt);
		resultView.setVisibility(View.GONE);
		textView.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.VISIBLE);
		evaluateView.setVisibility(View.VISIBLE);
		AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
		anim.start();
	}

	@Override
	public void showEvaluatedResult(ReadSentenceResult result) {
		resultView.setResult(result);
		resultView.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		evaluateView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showEvaluatedError(String prompt) {
		textView.setText(prompt);
		resultView.setVisibility(View.GONE);
		textView.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
		evaluateView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReaderTeach(int x, int y) {
		List<Node> nodes = book.getNodes();
		for(int i=0;i<nodes.size();i++) {
			boolean contains = nodes.get(i).contains(x, y);
			if(!contains) {
				continue;
			}
			
			if(model instanceof ReaderTeach) {
				setReaderModel(READER_MODE_STUDY);
			}
			currNode = i;
			showCurrentNode(nodes.get(i));
			model.nodeRequest(nodes.get(i));
			break;
		}
	}
	
}
