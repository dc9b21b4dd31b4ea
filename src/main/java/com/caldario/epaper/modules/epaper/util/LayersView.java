/*
 * Renders a flat list of Node objects as an indented, foldable tree inside one vertical
 * LinearLayout held by this ScrollView. setTree indexes the nodes by id and by parent id and
 * builds one row view per node a single time. layoutRows then re-adds those same views in tree
 * order after every sort, fold or refresh, giving the descendants of folded nodes GONE. Catalogue
 * rows read the shared fields kaoShi, bookChapters, form and downLoadInfos when they are bound, so
 * those setters belong before setCatalogueInfos, or before refresh for locks. dispatchTouchEvent
 * decides on each mostly vertical move whether the parent may intercept the gesture.
 */
package com.caldario.epaper.modules.epaper.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.CatalogueInfo;
import com.caldario.epaper.modules.epaper.bean.Node;
import com.caldario.epaper.modules.epaper.bean.PackageInfo;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.ProgressCircle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The tree of a book's screen, one row per node, indented by depth. It shows either the book's
 * intro (setNodes: nodes carrying a PackageInfo; a tap shows or hides an item's text) or its
 * catalogue (setCatalogueInfos: one node per CatalogueInfo and its children; a tap on a node with
 * children folds it, a tap on any other row goes to the OnItemClickListener with the row, whose
 * download views are directory_item_min_pb, item_iocn, down_speed__tv and size_tv).
 * <p>
 * Catalogue rows show the download state of their chapter from setmDownLoadInfoList when they are
 * built; later progress is drawn by the caller into the row it was given. In an exam book
 * (setKaoShi(1)) the chapters the teacher has not assigned (setBookchapters: the assigned chapter
 * ids) are locked: Node.isSuo() is true and the row shows a lock. setForm(2) (a book looked at
 * from a service page) shows the catalogue without download controls. setSortState/toggleSort
 * put the top level in reverse order.
 * <p>
 * Rows are built once per setNodes/setCatalogueInfos and kept, so the views a caller holds stay
 * in place when the tree is sorted, folded or refreshed. The view scrolls by itself; inside an
 * outer ScrollView it lets the outer one scroll first when the finger moves up.
 */
public class LayersView extends ScrollView {

    public interface OnItemClickListener {
        void onItemClick(Node item, View view);
    }

    /**
     * Multiplied by depth and density in indent(): a node at depth 2 on a screen of density 2.0
     * gets 80 px added to its left padding.
     */
    private static final int INDENT_DP = 20;
    /**
     * ARGB colours of a row's name, the grey one for locked rows.
     */
    private static final int COLOR_NAME = 0xFF000000;
    private static final int COLOR_NAME_LOCKED = 0xFF9E9E9E;
    /** The form of a book opened from a service page: no downloads there. */
    private static final int FORM_BUY_SERVICE = 2;

    /**
     * The ScrollView's only child, because a ScrollView takes one child; every row is added here.
     */
    private final LinearLayout rowsLayout;
    private final float density;
    /** Nodes in tree order (each parent before its children). */
    private final List<Node> nodes = new ArrayList<Node>();
    /**
     * Parent id to children, in input order. The roots sit under key 0, which layoutRows reads as
     * the top level.
     */
    private final Map<Integer, List<Node>> childrenById = new HashMap<Integer, List<Node>>();
    /**
     * Used by depthOf and isLocked to walk upward; a parent id with no entry ends the walk.
     */
    private final Map<Integer, Node> nodesById = new HashMap<Integer, Node>();
    /**
     * The one row view per node, built in setTree and re-added by every layoutRows, so a row's
     * state and any reference a caller holds survive relayouts.
     */
    private final Map<Node, View> rows = new HashMap<Node, View>();
    /**
     * Nodes whose children are hidden; in intro mode also the nodes whose content text is hidden.
     */
    private final Set<Node> folded = new HashSet<Node>();

    private boolean introMode;
    /**
     * Counter for catalogue ids. It starts at 1 so no catalogue node gets id 0, the key of the
     * roots.
     */
    private int nextId;
    private List<DownLoadInfo> downLoadInfos;
    private List<String> bookChapters;
    private int kaoShi;
    private int form;
    private boolean desc;
    private OnItemClickListener onItemClickListener;
    /**
     * Position at ACTION_DOWN; each later move of the gesture is measured from here, not from the
     * previous move.
     */
    private float touchDownX;
    private float touchDownY;

    public LayersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        rowsLayout = new LinearLayout(context);
        rowsLayout.setOrientation(LinearLayout.VERTICAL);
        // SHOW_DIVIDER_MIDDLE draws the line between rows only, not above the first or below the
        // last.
        rowsLayout.setDividerDrawable(getResources().getDrawable(R.drawable.line));
        rowsLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        addView(rowsLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Shows intro items.
     *
     * @param expanded whether the items' texts show from the start
     */
    public void setNodes(List<Node> nodes, boolean expanded) {
        // Must be set before setTree, which reads it to choose the row kind and to skip locking.
        introMode = true;
        setTree(nodes, expanded);
    }

    /**
     * Shows the catalogue, every node unfolded.
     */
    public void setCatalogueInfos(List<CatalogueInfo> catalogueInfos) {
        introMode = false;
        // Numbering restarts on each call. Ids are depth-first pre-order: two chapters, the first
        // with two sections, get ids 1, 2, 3 (sections with parent 1) and 4.
        nextId = 1;
        List<Node> list = new ArrayList<Node>();
        addCatalogueNodes(catalogueInfos, 0, list);
        // A catalogue always starts unfolded.
        setTree(list, true);
    }

    /**
     * The download records of the book's chapters, read when the catalogue rows are built.
     */
    public void setmDownLoadInfoList(List<DownLoadInfo> downLoadInfos) {
        // Read only when a row is built, or by refresh for a row whose lock changed; setting it
        // later does not redraw other rows.
        this.downLoadInfos = downLoadInfos;
    }

    /**
     * The ids of the chapters the teacher has assigned; applied by refresh() once rows exist.
     */
    public void setBookchapters(List<String> bookChapters) {
        this.bookChapters = bookChapters;
    }

    /**
     * 1 for an exam book, whose unassigned chapters are locked.
     */
    public void setKaoShi(int kaoShi) {
        this.kaoShi = kaoShi;
    }

    /**
     * Where the book was opened from (the book screen's action).
     */
    public void setForm(int form) {
        this.form = form;
    }

    /**
     * true puts the top level in reverse order.
     */
    public void setSortState(boolean desc) {
        // Only reorders the existing row views; their contents stay as they are.
        this.desc = desc;
        layoutRows();
    }

    /**
     * Turns the order round and returns the new state (true = reversed).
     */
    public boolean toggleSort() {
        desc = !desc;
        layoutRows();
        return desc;
    }

    /**
     * Applies the assigned chapters and the exam flag again: locks and unlocks rows.
     */
    public void refresh() {
        for (Node node : nodes) {
            boolean wasLocked = node.isSuo();
            // In intro mode every node ends up unlocked.
            boolean locked = !introMode && isLocked(node);
            node.setSuo(locked);
            if (!introMode) {
                // The download state is rebound only when the lock changed, so progress the caller
                // is drawing into an unchanged row is not reset to the stored record.
                bindChapterRow(node, rows.get(node), wasLocked != locked);
            }
        }
        layoutRows();
    }

    /**
     * Adds each node before its children, which gives the parent-before-child order the nodes list
     * relies on. A null children list ends the recursion.
     */
    private void addCatalogueNodes(List<CatalogueInfo> infos, int parentId, List<Node> out) {
        if (infos == null) {
            return;
        }
        for (CatalogueInfo info : infos) {
            int id = nextId++;
            out.add(new Node(id, parentId, info, null));
            addCatalogueNodes(info.getChildren(), id, out);
        }
    }

    /**
     * Drops all state and every old row, so views a caller got from an earlier tree are no longer
     * shown.
     */
    private void setTree(List<Node> list, boolean expanded) {
        nodes.clear();
        childrenById.clear();
        nodesById.clear();
        rows.clear();
        folded.clear();
        rowsLayout.removeAllViews();
        if (list != null) {
            nodes.addAll(list);
        }
        for (Node node : nodes) {
            nodesById.put(node.getId(), node);
            List<Node> children = childrenById.get(node.getParentId());
            if (children == null) {
                children = new ArrayList<Node>();
                childrenById.put(node.getParentId(), children);
            }
            children.add(node);
        }
        // When not expanded every node starts folded: only the top level shows, and in intro mode
        // every content text is hidden.
        if (!expanded) {
            folded.addAll(nodes);
        }
        // A second pass, because isLocked needs the complete id and children maps. Locks are set
        // before a row is built, since createChapterRow reads isSuo.
        for (Node node : nodes) {
            node.setSuo(!introMode && isLocked(node));
            rows.put(node, introMode ? createIntroRow(node) : createChapterRow(node));
        }
        layoutRows();
    }

    /**
     * Puts the rows into the layout in tree order (the top level reversed when sorted so); rows
     * under a folded node are there but hidden.
     */
    private void layoutRows() {
        rowsLayout.removeAllViews();
        // Only nodes whose parent id is 0, and their descendants, are laid out; a node whose
        // parent id is neither 0 nor any node's id never appears.
        List<Node> top = childrenOf(0);
        if (desc) {
            // Reverses a copy so the stored list keeps its input order. Only the top level is
            // reversed, and children keep their order.
            top = new ArrayList<Node>(top);
            Collections.reverse(top);
        }
        addRows(top, true);
    }

    private void addRows(List<Node> level, boolean visible) {
        for (Node node : level) {
            View row = rows.get(node);
            // Recomputed on each layout: a row is hidden when any ancestor is folded.
            row.setVisibility(visible ? View.VISIBLE : View.GONE);
            rowsLayout.addView(row);
            // A folded node's own row stays visible; only its descendants get false.
            addRows(childrenOf(node.getId()), visible && !folded.contains(node));
        }
    }

    private List<Node> childrenOf(int id) {
        List<Node> children = childrenById.get(id);
        return children == null ? Collections.<Node>emptyList() : children;
    }

    private boolean hasChildren(Node node) {
        // A node whose id is 0 would be its own parent in the map.
        return node.getId() != 0 && !childrenOf(node.getId()).isEmpty();
    }

    /**
     * Counts ancestors by id: a node with parent 1, where node 1 has parent 0, has depth 1.
     */
    private int depthOf(Node node) {
        int depth = 0;
        Node parent = nodesById.get(node.getParentId());
        while (parent != null) {
            depth++;
            parent = nodesById.get(parent.getParentId());
        }
        return depth;
    }

    // -- locks -- //

    /**
     * In an exam book a node is open when it, a node above it or a node below it is an assigned
     * chapter; otherwise it is locked.
     */
    private boolean isLocked(Node node) {
        if (kaoShi != 1) {
            return false;
        }
        // Walks the node and then each ancestor, so an assigned chapter opens its whole subtree.
        for (Node n = node; n != null; n = nodesById.get(n.getParentId())) {
            if (isAssigned(n)) {
                return false;
            }
        }
        // Example: chapter 1 with sections 2 and 3, only 3 assigned. Node 3 is open by itself,
        // node 1 because 3 is below it, and node 2 is locked because neither it, node 1 nor
        // anything below it is assigned.
        return !hasAssignedBelow(node);
    }

    private boolean hasAssignedBelow(Node node) {
        if (!hasChildren(node)) {
            return false;
        }
        for (Node child : childrenOf(node.getId())) {
            if (isAssigned(child) || hasAssignedBelow(child)) {
                return true;
            }
        }
        return false;
    }

    private boolean isAssigned(Node node) {
        CatalogueInfo info = node.getCatalogueInfo();
        // Compares the CatalogueInfo id with the assigned ids. With bookChapters still null
        // nothing is assigned, so every row of an exam book is locked.
        return info != null && bookChapters != null && bookChapters.contains(info.getId());
    }

    // -- intro rows -- //

    private View createIntroRow(final Node node) {
        // Inflated without a parent; layoutRows adds it to rowsLayout.
        final View row = inflate(getContext(), R.layout.layers_view_intro_item, null);
        TextView title = (TextView) row.findViewById(R.id.tv_layers_intro_title);
        final TextView content = (TextView) row.findViewById(R.id.tv_layers_intro_content);
        PackageInfo info = node.getPackageInfo();
        title.setText(info != null ? info.getTitle() : null);
        content.setText(info != null ? info.getContent() : null);
        content.setVisibility(folded.contains(node) ? View.GONE : View.VISIBLE);
        row.setPadding(row.getPaddingLeft() + indent(node), row.getPaddingTop(), row.getPaddingRight(),
                row.getPaddingBottom());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the node was not folded, so the tap adds it instead,
                // toggling the state.
                if (!folded.remove(node)) {
                    folded.add(node);
                }
                content.setVisibility(folded.contains(node) ? View.GONE : View.VISIBLE);
                // Relayout so the rows below this one follow the new fold state.
                layoutRows();
            }
        });
        return row;
    }

    // -- catalogue rows -- //

    private View createChapterRow(final Node node) {
        final View row = inflate(getContext(), R.layout.layers_view_chapter_item, null);
        row.setPadding(row.getPaddingLeft() + indent(node), row.getPaddingTop(), row.getPaddingRight(),
                row.getPaddingBottom());
        TextView name = (TextView) row.findViewById(R.id.tv_layers_name);
        CatalogueInfo info = node.getCatalogueInfo();
        name.setText(info != null ? info.getName() : null);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only nodes with children fold. A locked leaf still reaches the listener, with
                // isSuo() true on the node.
                if (hasChildren(node)) {
                    if (!folded.remove(node)) {
                        folded.add(node);
                    }
                    updateExpandIcon(node, row);
                    layoutRows();
                } else if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(node, row);
                }
            }
        });
        // true: a new row also shows the chapter's stored download state.
        bindChapterRow(node, row, true);
        return row;
    }

    private int indent(Node node) {
        // The cast truncates the scaled pixel value toward zero.
        return (int) (depthOf(node) * INDENT_DP * density);
    }

    private void updateExpandIcon(Node node, View row) {
        ImageView expand = (ImageView) row.findViewById(R.id.iv_layers_expand);
        expand.setVisibility(hasChildren(node) ? View.VISIBLE : View.GONE);
        // The arrow turns -90 degrees while folded and sits at 0 while open.
        expand.setRotation(folded.contains(node) ? -90 : 0);
    }

    /**
     * Shows the row's lock and name colour and which download control it has; with
     * bindDownloadState the download views are set from the chapter's record as well.
     */
    private void bindChapterRow(Node node, View row, boolean bindDownloadState) {
        updateExpandIcon(node, row);
        boolean locked = node.isSuo();
        TextView name = (TextView) row.findViewById(R.id.tv_layers_name);
        name.setTextColor(locked ? COLOR_NAME_LOCKED : COLOR_NAME);
        row.findViewById(R.id.iv_layers_lock).setVisibility(locked ? View.VISIBLE : View.GONE);

        CatalogueInfo info = node.getCatalogueInfo();
        TextView sizeText = (TextView) row.findViewById(R.id.size_tv);
        View stateLayout = row.findViewById(R.id.fl_layers_state);
        // No download controls on locked rows, on nodes without a CatalogueInfo, on nodes with
        // children, or in form 2.
        if (locked || info == null || hasChildren(node) || form == FORM_BUY_SERVICE) {
            stateLayout.setVisibility(View.GONE);
            sizeText.setVisibility(View.GONE);
            return;
        }
        stateLayout.setVisibility(View.VISIBLE);
        ProgressCircle circle = (ProgressCircle) row.findViewById(R.id.directory_item_min_pb);
        ImageView openIcon = (ImageView) row.findViewById(R.id.item_iocn);
        // Type 1 shows the open icon in place of the progress circle.
        if (info.getType() == 1) {
            // A folder: its resources open in their own list.
            circle.setVisibility(View.GONE);
            openIcon.setVisibility(View.VISIBLE);
            sizeText.setVisibility(View.GONE);
            return;
        }
        // refresh passes false unless the lock changed, leaving the row's current download views
        // untouched.
        if (bindDownloadState) {
            bindDownloadState(info, row, circle, openIcon, sizeText);
        }
    }

    private void bindDownloadState(CatalogueInfo info, View row, ProgressCircle circle, ImageView openIcon,
                                   TextView sizeText) {
        // The speed text starts hidden whatever the status is.
        row.findViewById(R.id.down_speed__tv).setVisibility(View.GONE);
        DownLoadInfo downLoadInfo = findDownLoadInfo(info.getId());
        // No record counts as status 0, the idle case.
        int status = downLoadInfo == null ? 0 : downLoadInfo.getStatus();
        // The URL is read only in the idle case, to mark a chapter that has none.
        String url = downLoadInfo == null ? info.getDownLoadUrl() : downLoadInfo.getUrl();
        openIcon.setVisibility(View.GONE);
        circle.setVisibility(View.VISIBLE);
        circle.setIsError(false);
        sizeText.setText(info.getFileSize());
        sizeText.setVisibility(TextUtils.isEmpty(info.getFileSize()) ? View.GONE : View.VISIBLE);
        switch (status) {
            case 1:
            case 22:
                circle.showWaiting();
                break;
            case 2:
                // The record holds a percentage and the circle takes a fraction: 45 becomes 0.45.
                circle.setProgress(downLoadInfo.getProgress() / 100f);
                break;
            case 3:
                sizeText.setVisibility(View.GONE);
                // Status 3 shows as completed only while the chapter's folder exists; otherwise
                // the circle gives way to the open icon.
                if (new File(FilePaths.getCatalogueDir(downLoadInfo.getBookId(), downLoadInfo.getChapterId()))
                        .exists()) {
                    circle.showCompleted();
                } else {
                    circle.setVisibility(View.GONE);
                    openIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                circle.setProgress(downLoadInfo.getProgress() / 100f);
                circle.showPaused();
                break;
            case 5:
                circle.showFailed();
                break;
            case 0:
            default:
                circle.setProgress(0f);
                // An idle chapter with no URL is drawn in the circle's error state.
                circle.setIsError(TextUtils.isEmpty(url));
                circle.showIdle();
                break;
        }
    }

    /**
     * Linear search returning the first record whose chapter id matches; a null list or id gives
     * null.
     */
    private DownLoadInfo findDownLoadInfo(String chapterId) {
        if (downLoadInfos == null || chapterId == null) {
            return null;
        }
        for (DownLoadInfo info : downLoadInfos) {
            if (chapterId.equals(info.getChapterId())) {
                return info;
            }
        }
        return null;
    }

    // -- scrolling inside an outer ScrollView -- //

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getActionMasked strips the pointer index, so multi-touch down and up actions fall to the
        // default case.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - touchDownX;
                float dy = ev.getY() - touchDownY;
                ViewParent parent = getParent();
                // Only moves that are mostly vertical decide; horizontal or zero moves leave the
                // parent's earlier setting in place.
                if (parent != null && dy != 0 && Math.abs(dy) > Math.abs(dx)) {
                    // true keeps the parent from intercepting so this view scrolls; false lets the
                    // parent take the gesture.
                    parent.requestDisallowInterceptTouchEvent(shouldScrollSelf(dy));
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moving up, the outer page scrolls until it can go no further, then this view; moving down,
     * this view scrolls back to its top first.
     */
    private boolean shouldScrollSelf(float dy) {
        // A negative dy means the finger moved up. For example, if the outer ScrollView can still
        // scroll toward its bottom, false is returned and the page scrolls first.
        if (dy < 0) {
            ScrollView outer = findOuterScrollView();
            if (outer != null && outer.canScrollVertically(1)) {
                return false;
            }
            // With the outer view at its end, or with no outer ScrollView, this view scrolls when
            // it can still move down.
            return canScrollVertically(1);
        }
        // When the finger moves down, this view scrolls until it is back at its top; only then may
        // the parent intercept.
        return canScrollVertically(-1);
    }

    /**
     * Returns the nearest ScrollView ancestor; the walk starts at the parent, so this view is
     * never returned.
     */
    private ScrollView findOuterScrollView() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof ScrollView) {
                return (ScrollView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
