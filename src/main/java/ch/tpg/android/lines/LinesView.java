/*
 * Shows a set of transport lines as LineView badges, either all of them wrapped inside a
 * FlowLayout or in a grid of right-aligned horizontal rows stacked vertically. update stores the
 * array and, in grid mode, derives the shown count, row count and slots per row through getSize,
 * getRowNumber and getLignesPerRow. Row layouts and their LineView children are created lazily and
 * reused across updates. Unused slots are cleared and unused rows hidden rather than removed.
 */
package ch.tpg.android.lines;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import ch.tpg.android.ContentManager;
import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.layout.FlowLayout;

import java.util.ArrayList;

public class LinesView extends LinearLayout {

	/**
	 * Sentinel meaning "no row cap": while maxRowNumber equals it, getSize shows every line, and
	 * any other value caps the shown count.
	 */
	private static final int NO_MAX_ROW = -42;
	private static final int DEFAULT_MAX_LIGNES_PER_ROW = 3;
	private static final int DEFAULT_OPTIMAL_ROW_NUMBER = 2;
	private static final int DEFAULT_MAX_ROW_NUMBER = NO_MAX_ROW;

	private int maxLignesPerRow = DEFAULT_MAX_LIGNES_PER_ROW;
	private int optimalRowNumber = DEFAULT_OPTIMAL_ROW_NUMBER;
	private int maxRowNumber = DEFAULT_MAX_ROW_NUMBER;

	private LineTransporter[] lignes;
	private ArrayList<LinearLayout> rows;
	private boolean flowLayout = false;
	private FlowLayout flowLayoutContainer;

	public LinesView(Context context) {
		super(context);
		init();
	}

	/**
	 * Attributes are read with a null namespace, so they are matched unprefixed. The FlowLayout is
	 * created only here, so flow mode works only when the view is inflated with flowLayout set to
	 * true.
	 */
	public LinesView(
			Context context,
			@Nullable AttributeSet attrs) {

		super(context, attrs);
		if (attrs != null) {
			maxLignesPerRow =
					attrs.getAttributeIntValue(null, "max_lignes_per_row", DEFAULT_MAX_LIGNES_PER_ROW);
			optimalRowNumber =
					attrs.getAttributeIntValue(null, "optimal_row_number", DEFAULT_OPTIMAL_ROW_NUMBER);
			maxRowNumber =
					attrs.getAttributeIntValue(null, "max_row_number", DEFAULT_MAX_ROW_NUMBER);
			flowLayout =
					attrs.getAttributeBooleanValue(null, "flowLayout", false);
			if (flowLayout) {
				flowLayoutContainer = new FlowLayout(context, attrs);
				addView(flowLayoutContainer);
			}
		}
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		if (rows == null) {
			rows = new ArrayList<>();
		}
	}

	public void init(LineTransporter[] lignes) {
		init();
		update(lignes);
	}

	/**
	 * These setters touch no views, so the new value shows only after the next update call.
	 */
	public void setMaxLignesPerRow(int maxLignesPerRow) {
		this.maxLignesPerRow = maxLignesPerRow;
	}

	public void setOptimalRowNumber(int optimalRowNumber) {
		this.optimalRowNumber = optimalRowNumber;
	}

	public void setMaxRowNumber(int maxRowNumber) {
		this.maxRowNumber = maxRowNumber;
	}

	public void update(LineTransporter[] lignes)
	{
		if (lignes == null) {
			lignes = new LineTransporter[0];
		}
		this.lignes = lignes;

		if (flowLayout) {
			flowLayoutContainer.removeAllViews();
			for (int i = 0; i < lignes.length; i++) {
				LineView lv = new LineView(getContext());
				lv.updateLine(lignes[i]);
				flowLayoutContainer.addView(lv);
			}
		}
		else {
			// Example with the defaults and 7 lines: getSize is 7, getRowNumber gives ceil(7/3) =
			// 3 rows, and getLignesPerRow gives ceil(7/3) = 3, so the last row has slots 7 and 8
			// empty.
			int rowNumber = getRowNumber();
			int lignesPerRow = getLignesPerRow();

			for (int row = 0; row < rowNumber; row++) {
				LinearLayout line = getRow(row);
				// The row is hidden first and setLigne makes it visible again only when a non-null
				// line lands in it, so a row with only empty slots stays GONE.
				hideRow(row);
				for (int ligne = 0; ligne < lignesPerRow; ligne++) {
					int num = row * lignesPerRow + ligne;
					// When the cap cut lines off, the last shown slot becomes a "..." badge. With
					// a row cap of 2 and 8 lines, getSize is min(6, 8) = 6, giving 2 rows of 3, so
					// slot 5 shows "..." after 5 real lines.
					if (num == getSize() - 1 && this.lignes.length > getSize()) {
						setLigneMoreLignes(line, ligne);
					} else if (num < getSize()) {
						setLigne(line, ligne, this.lignes[row * lignesPerRow + ligne]);
					} else {
						setLigne(line, ligne, null);
					}
				}
			}
			// Rows left over from an earlier, larger update are kept for reuse but hidden.
			for (int row = rowNumber; row < rows.size(); row++) {
				hideRow(row);
			}
		}
		invalidate();
	}

	/**
	 * update requests rows in increasing order, so n is never more than rows.size() and one append
	 * is enough to make index n valid.
	 */
	private LinearLayout getRow(int n) {
		if (rows.size() <= n) {
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setOrientation(HORIZONTAL);
			linearLayout.setGravity(Gravity.RIGHT);
			rows.add(linearLayout);
			addView(linearLayout);
		}
		return rows.get(n);
	}

	/**
	 * Each child is reset to null so stale badges do not reappear when the row is shown again.
	 */
	private void hideRow(int n) {
		if (n < rows.size()) {
			LinearLayout row = getRow(n);
			for (int i = 0; i < row.getChildCount(); i++) {
				((LineView)row.getChildAt(i)).updateLine(null);
			}
			row.setVisibility(GONE);
		}
	}

	private void setLigneMoreLignes(LinearLayout row, int i) {
		if (row != null) {
			if (i < row.getChildCount()) {
				((LineView)row.getChildAt(i)).updateLine(
						"...",
						ContentManager.LINE_COLOR_MORE_INDICATOR);
			} else {
				LineView lv = new LineView(getContext());
				lv.updateLine(
						"...",
						ContentManager.LINE_COLOR_MORE_INDICATOR);
				row.addView(lv);
			}
			row.setVisibility(VISIBLE);
		}
	}

	private void setLigne(LinearLayout row, int i, LineTransporter ligne) {
		if (row != null) {
			if (i < row.getChildCount()) {
				((LineView)row.getChildAt(i)).updateLine(ligne);
			} else {
				LineView lv = new LineView(getContext());
				lv.updateLine(ligne);
				row.addView(lv);
			}
			if (ligne != null) {
				row.setVisibility(VISIBLE);
			}
		}
	}

	private int getSize() {
		if (lignes == null) {
			return 0;
		}
		if (maxRowNumber != NO_MAX_ROW) {
			return Math.min(maxRowNumber * maxLignesPerRow, lignes.length);
		}
		return lignes.length;
	}

	private int getLignesPerRow() {
		if (lignes == null) {
			return 0;
		}
		// With no lines, getRowNumber is 0 and 0/0f is NaN, which casts to 0, so no row loop runs.
		return (int)Math.ceil(getSize() / (float)getRowNumber());
	}

	/**
	 * Example with the defaults: 1 line gives 1 row, 2 to 6 lines give the optimal 2 rows, and 10
	 * lines give ceil(10/3) = 4 rows.
	 */
	private int getRowNumber() {
		if (lignes == null) {
			return 0;
		}
		if (getSize() < optimalRowNumber) {
			return getSize();
		}
		if (getSize() <= maxLignesPerRow * optimalRowNumber) {
			return optimalRowNumber;
		}
		return (int) Math.ceil(getSize() / (float) maxLignesPerRow);
	}

}
