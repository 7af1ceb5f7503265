/*
 * Splits the loaded chapters into pages that fit the PageView and tracks which page is being read.
 * Pages are computed lazily by pagesOf once the view has a size, and cached per chapter instance
 * until a relayout clears the cache. PageView asks neighbour for the page to turn to and commits
 * the turn with go; show then notifies the PageListener and redraws. Read-aloud reports progress
 * through onReadAloudStart and onReadAloudNumber, which move the highlight and turn pages within a
 * chapter. Relayouts keep the reading place by the character offset where the page starts, because
 * page numbers shift when the size or font changes.
 */
package com.cy.browser.yuedu.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.cy.browser.reader.ReaderSettings;
import com.cy.browser.yuedu.page.animation.PageAnimation;
import com.cy.browser.yuedu.service.ReadAloudService;
import com.tormetra.publiccode.noveltranscode.FictionBean;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The book shown by a PageView: the chapters loaded so far, laid out in pages for the view's size
 * and the reader settings, and the page being read ({chapter, page}). Offsets of lines and pages
 * count characters of the chapter's text.
 */
public class NovelPageController {

    public interface PageListener {
        /** The page shown changed; turnedByReader is false when the book or read-aloud moved it. */
        void onReadPositionChanged(int chapterPos, int pagePos, int pageCount, boolean turnedByReader);

        void onLoadingStatus(String status);

        void onStateReset();

        void onReaderReady();

        void onChapterChanged(int direction);

        void onPageSelected(int position);

        List<FictionBean> getFictionBeans();
    }

    /**
     * One drawn line. start and end are offsets in the chapter text and leave out the indent added
     * before each paragraph; title lines keep 0 and 0. baseline is measured from the top of the
     * text area.
     */
    static class Line {
        String text;
        float baseline;
        int start;
        int end;
        boolean title;
    }

    /**
     * start is the previous page's end (0 for the first page) and end is the end of the page's
     * last text line, so consecutive pages cover the text without gaps.
     */
    static class Page {
        final List<Line> lines = new ArrayList<>();
        int start;
        int end;
    }

    /** Set when the book has no next chapter: the pages are laid out again when the view is next shown. */
    public boolean reloadOnShow;

    private final PageView view;
    private final PageListener listener;
    private final List<FictionBean> chapters = new ArrayList<>();
    /**
     * Keyed by instance identity, so a replaced chapter's pages must be removed explicitly and a
     * new instance is always laid out fresh. A chapter only has an entry if it was laid out while
     * the view had a size.
     */
    private final Map<FictionBean, List<Page>> pages = new IdentityHashMap<>();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint tipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint();
    private PageAnimation.Mode mode;
    private int chapterPos;
    /**
     * May exceed the page count while the chapter is not laid out; currentPage and drawPage clamp
     * it when they read it.
     */
    private int pagePos;
    /**
     * One-shot flag that turnPage consumes.
     */
    private boolean turnBack;
    /**
     * Chapter offset where the paragraph being read aloud begins; onReadAloudNumber adds its count
     * to it.
     */
    private int readAloudStart;
    /**
     * Chapter offset of the character being read aloud, or -1 when nothing is highlighted.
     */
    private int readAloudPos = -1;
    /**
     * Ensures onReaderReady fires only once: on the first size change that yields a page.
     */
    private boolean ready;

    NovelPageController(PageView view, FictionBean book, PageListener listener) {
        this.view = view;
        this.listener = listener;
        mode = PageAnimation.Mode.getPageMode(ReaderSettings.getInstance().getPageMode());
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        highlightPaint.setColor(0x402D7FF9);
        // Without a book the controller starts with no chapters and reports a loading status until
        // setBook adds one.
        if (book != null) {
            chapters.add(book);
        } else {
            listener.onLoadingStatus("正在加载");
        }
    }

    PageAnimation.Mode getMode() {
        return mode;
    }

    /**
     * Adds a loaded chapter: the next chapter of the last one is appended, a chapter already held is
     * replaced, and any other chapter starts the book anew from it.
     */
    public void setBook(FictionBean book) {
        // Matching is by current URL. The replaced chapter keeps its index, so chapterPos stays
        // valid and only its cached pages are dropped.
        for (int i = 0; i < chapters.size(); i++) {
            if (TextUtils.equals(chapters.get(i).getCurrentUrl(), book.getCurrentUrl())) {
                pages.remove(chapters.get(i));
                chapters.set(i, book);
                return;
            }
        }
        // Example: if the last chapter's next URL is B, adding B appends it. Adding any other
        // chapter clears the book, resets to chapter 0 page 0 and tells the listener before the
        // new chapter is added.
        if (!chapters.isEmpty()) {
            String next = chapters.get(chapters.size() - 1).getNextUrl();
            if (TextUtils.isEmpty(next) || !next.equals(book.getCurrentUrl())) {
                chapters.clear();
                pages.clear();
                chapterPos = 0;
                pagePos = 0;
                listener.onStateReset();
            }
        }
        chapters.add(book);
    }

    public void setFictionBeanList(List<FictionBean> list) {
        chapters.clear();
        pages.clear();
        if (list != null) {
            chapters.addAll(list);
        }
    }

    public List<FictionBean> getFictionBeanList() {
        return new ArrayList<>(chapters);
    }

    public int getCurChapterPos() {
        return chapterPos;
    }

    public int getCurPagePos() {
        return pagePos;
    }

    /** The chapter shown, or null while it has no pages (nothing loaded or the view has no size). */
    public Integer getChapterPos() {
        List<Page> list = pagesOf(chapterPos);
        return list == null || list.isEmpty() ? null : chapterPos;
    }

    /** The chapter that follows the one being read, or null until it is loaded. */
    public FictionBean getNextChapter() {
        return chapterPos + 1 < chapters.size() ? chapters.get(chapterPos + 1) : null;
    }

    /** Shows the given page of the given chapter. */
    public void moveTo(int chapter, int page) {
        // With no chapters, min(chapter, -1) gives -1 and max brings it back to 0.
        chapterPos = Math.max(0, Math.min(chapter, chapters.size() - 1));
        pagePos = Math.max(0, page);
        // The page is limited only if the chapter can be laid out now; otherwise the requested
        // page is kept and clamped on use.
        clampPage();
        show(false);
    }

    /** Lays the chapters out again (one was added or replaced) and keeps the page being read. */
    public void refresh() {
        relayoutKeepingPlace();
    }

    /** The font or the spacing changed. */
    public void refreshLayout() {
        relayoutKeepingPlace();
    }

    /** The background or day/night changed. */
    public void refreshTheme() {
        view.postInvalidate();
    }

    public void setPageAnimMode(PageAnimation.Mode mode) {
        this.mode = mode;
        view.setAnimationMode(mode);
    }

    /** Makes the next turnPage turn back a page instead of forward (the volume-up key). */
    public void setTurnBack() {
        turnBack = true;
    }

    /** Turns one page (back after setTurnBack, else forward), as the volume keys do. */
    public void turnPage() {
        int direction = turnBack ? -1 : 1;
        turnBack = false;
        view.turnPage(direction);
    }

    /** Turns to the next page without animation (read-aloud); false when there is none yet. */
    public boolean turnToNextForReadAloud() {
        // neighbour is read on the calling thread, while the move itself always runs on the main
        // thread, posted through the view when called from elsewhere.
        final int[] next = neighbour(1);
        if (next == null) {
            return false;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            go(next, false);
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    go(next, false);
                }
            });
        }
        return true;
    }

    /** Skips to the next page as the reader would. */
    public void skipToNext() {
        int[] next = neighbour(1);
        if (next != null) {
            go(next, true);
        }
    }

    /** Clears the read-aloud mark of the page. */
    public void clearReadAloudMark() {
        readAloudPos = -1;
        view.postInvalidate();
    }

    /** The text to read aloud: the chapter from the first character of the page shown. */
    public String getReadAloudText() {
        Page page = currentPage();
        if (page == null) {
            return null;
        }
        // Because it begins at page.start, the text may open with the blanks or line break the
        // layout skipped after the previous page's last line.
        return chapters.get(chapterPos).getContent().substring(page.start);
    }

    /** Where getReadAloudText begins in the chapter's text. */
    public int getPageStart() {
        Page page = currentPage();
        return page == null ? 0 : page.start;
    }

    /** Read-aloud began a paragraph at this offset of the chapter. */
    public void onReadAloudStart(int start) {
        readAloudStart = start;
        markReadAloud(start);
    }

    /** Read-aloud reached this many characters into its paragraph. */
    public void onReadAloudNumber(int number) {
        markReadAloud(readAloudStart + number);
    }

    private void markReadAloud(int position) {
        readAloudPos = position;
        Page page = currentPage();
        // Once the spoken position reaches the page's end, the next page of the same chapter is
        // shown. It is not flagged as the reader's turn, so readAloudPos survives. On the
        // chapter's last page nothing turns, so this never crosses a chapter. Example: with a page
        // end of 480, position 480 moves to the next page.
        if (page != null && position >= page.end) {
            List<Page> list = pagesOf(chapterPos);
            if (pagePos + 1 < list.size()) {
                go(new int[]{chapterPos, pagePos + 1}, false);
                return;
            }
        }
        view.postInvalidate();
    }

    // ---- used by PageView ----

    /** The page next to the one shown in the given direction, or null when it is not loaded. */
    int[] neighbour(int direction) {
        // pagesOf lays out lazily, so asking for a neighbour can paginate a chapter for the first
        // time.
        List<Page> list = pagesOf(chapterPos);
        if (list == null || list.isEmpty()) {
            return null;
        }
        int page = pagePos + direction;
        if (page >= 0 && page < list.size()) {
            return new int[]{chapterPos, page};
        }
        // Crossing a chapter boundary lands on the first page going forward and the last page
        // going back. The result is null when that chapter is not held or cannot be laid out yet,
        // and PageView reports that as an edge.
        List<Page> other = pagesOf(chapterPos + direction);
        if (other == null || other.isEmpty()) {
            return null;
        }
        return new int[]{chapterPos + direction, direction > 0 ? 0 : other.size() - 1};
    }

    int[] position() {
        return new int[]{chapterPos, pagePos};
    }

    void go(int[] position, boolean turnedByReader) {
        int oldChapter = chapterPos;
        // The position is stored unclamped; the shown callers take it from neighbour.
        chapterPos = position[0];
        pagePos = position[1];
        if (turnedByReader) {
            // A turn by the reader drops the read-aloud highlight, while automatic turns keep it.
            readAloudPos = -1;
        }
        if (oldChapter != chapterPos) {
            // The argument is the chapter difference, +1 or -1 for a turn across one boundary.
            listener.onChapterChanged(chapterPos - oldChapter);
        }
        show(turnedByReader);
    }

    /** The view got its size (or was shown again after reloadOnShow): lay out anew. */
    void onSizeChanged() {
        // Cleared first, so a later return to visibility does not lay out again.
        reloadOnShow = false;
        relayoutKeepingPlace();
        // Before the view has a size there is no page, so readiness waits for the first size
        // change that produces one.
        if (!ready && currentPage() != null) {
            ready = true;
            listener.onReaderReady();
        }
    }

    void drawPage(Canvas canvas, int[] position) {
        ReaderSettings settings = ReaderSettings.getInstance();
        canvas.drawColor(settings.getBackgroundColor());
        List<Page> list = pagesOf(position[0]);
        if (list == null || list.isEmpty()) {
            return;
        }
        applyPaints();
        // Clamped because a page index handed in can outlive a relayout that produced fewer pages.
        Page page = list.get(Math.max(0, Math.min(position[1], list.size() - 1)));
        float padding = dp(16);
        int width = view.getWidth();
        String title = chapters.get(position[0]).getTitle();
        // The chapter title is cut with an ellipsis to fit between the two 16dp paddings.
        title = TextUtils.ellipsize(title, tipPaint, width - 2 * padding, TextUtils.TruncateAt.END).toString();
        canvas.drawText(title, padding, dp(20), tipPaint);
        String number = (position[1] + 1) + "/" + list.size();
        // Page number, for example "3/12", right-aligned 10dp above the bottom edge.
        canvas.drawText(number, width - padding - tipPaint.measureText(number), view.getHeight() - dp(10), tipPaint);
        // The highlight is drawn only while read-aloud runs, and only on pages of the chapter
        // being read.
        boolean mark = ReadAloudService.running && position[0] == chapterPos && readAloudPos >= 0;
        // Body text starts 28dp down, below the title strip; layout reserves 56dp of height for
        // this strip and the page number.
        float top = dp(28);
        for (Line line : page.lines) {
            TextPaint paint = line.title ? titlePaint : textPaint;
            // Title lines have start and end of 0, so they are excluded explicitly. The rectangle
            // spans the paint's ascent to descent around the line's baseline.
            if (mark && !line.title && readAloudPos >= line.start && readAloudPos < line.end) {
                Paint.FontMetrics fm = paint.getFontMetrics();
                canvas.drawRect(padding, top + line.baseline + fm.ascent, width - padding,
                        top + line.baseline + fm.descent, highlightPaint);
            }
            canvas.drawText(line.text, padding, top + line.baseline, paint);
        }
    }

    // ---- layout ----

    private void show(boolean turnedByReader) {
        List<Page> list = pagesOf(chapterPos);
        // onPageSelected is sent first, then the position with a page count of 0 when the chapter
        // cannot be laid out yet.
        listener.onPageSelected(pagePos);
        listener.onReadPositionChanged(chapterPos, pagePos, list == null ? 0 : list.size(), turnedByReader);
        view.postInvalidate();
    }

    private Page currentPage() {
        List<Page> list = pagesOf(chapterPos);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(Math.max(0, Math.min(pagePos, list.size() - 1)));
    }

    private void clampPage() {
        List<Page> list = pagesOf(chapterPos);
        if (list != null && !list.isEmpty()) {
            pagePos = Math.min(pagePos, list.size() - 1);
        }
    }

    private void relayoutKeepingPlace() {
        // The start offset of the page being read is taken from the old layout before the cache is
        // cleared. The new layout is then searched for the page containing it, with the last page
        // catching offsets past its end. Example: if old page 5 starts at 2400 and a larger font
        // puts offset 2400 on new page 8, pagePos becomes 8.
        Page page = currentPage();
        int offset = page == null ? -1 : page.start;
        // Clears every chapter's pages, so each is laid out again on demand with the current
        // settings and size.
        pages.clear();
        if (offset >= 0) {
            List<Page> list = pagesOf(chapterPos);
            for (int i = 0; list != null && i < list.size(); i++) {
                if (offset >= list.get(i).start && (offset < list.get(i).end || i == list.size() - 1)) {
                    pagePos = i;
                    break;
                }
            }
        }
        clampPage();
        view.postInvalidate();
    }

    private List<Page> pagesOf(int chapter) {
        if (chapter < 0 || chapter >= chapters.size()) {
            return null;
        }
        FictionBean book = chapters.get(chapter);
        List<Page> list = pages.get(book);
        // Nothing is laid out or cached while the view has no size, so a later call tries again.
        if (list == null && view.getWidth() > 0 && view.getHeight() > 0) {
            list = layout(book);
            pages.put(book, list);
        }
        return list;
    }

    private float dp(float value) {
        return value * view.getResources().getDisplayMetrics().density;
    }

    private void applyPaints() {
        ReaderSettings settings = ReaderSettings.getInstance();
        // The font size setting is in sp and is converted to pixels with the display metrics.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, settings.getFontSize(),
                view.getResources().getDisplayMetrics());
        int color = settings.getTextColor();
        textPaint.setTextSize(size);
        textPaint.setColor(color);
        // Title text is 1.3 times the body size.
        titlePaint.setTextSize(size * 1.3f);
        titlePaint.setColor(color);
        tipPaint.setTextSize(dp(12));
        // Keeps the text color's RGB and sets its alpha byte to 0x99, so the tips draw fainter
        // than the text.
        tipPaint.setColor(color & 0x00FFFFFF | 0x99000000);
    }

    private List<Page> layout(FictionBean book) {
        applyPaints();
        ReaderSettings settings = ReaderSettings.getInstance();
        // Usable width leaves 16dp on each side; usable height leaves 56dp for the top strip and
        // the page number.
        float width = view.getWidth() - 2 * dp(16);
        float height = view.getHeight() - dp(56);
        float size = textPaint.getTextSize();
        // Example: a 40px font with line spacing 1 gives a 60px line step, and paragraph spacing 2
        // adds a 20px gap after each paragraph.
        float lineStep = size * (1 + settings.getLineSpacing() * 0.5f);
        float paragraphGap = size * settings.getParagraphSpacing() * 0.25f;
        List<Page> result = new ArrayList<>();
        Page page = new Page();
        float y = 0;
        String title = book.getTitle();
        // Title lines are 1.4 times the title font size high and are wrapped at the top of the
        // first page. A non-empty title is followed by a gap one body font size high.
        float titleStep = titlePaint.getTextSize() * 1.4f;
        for (int i = 0; i < title.length(); ) {
            // breakText can return 0 when not even one character fits. Taking at least one
            // character keeps the loop advancing.
            int n = Math.max(1, titlePaint.breakText(title, i, title.length(), true, width, null));
            page.lines.add(line(title.substring(i, i + n), y + titleStep, 0, 0, true, titlePaint));
            y += titleStep;
            i += n;
        }
        if (y > 0) {
            y += size;
        }
        String content = book.getContent();
        int paragraphStart = 0;
        while (paragraphStart < content.length()) {
            // Paragraphs are split on line feeds and trimmed of whitespace, ideographic spaces and
            // no-break spaces. Blank paragraphs produce no lines.
            int paragraphEnd = content.indexOf('\n', paragraphStart);
            if (paragraphEnd < 0) {
                paragraphEnd = content.length();
            }
            int s = paragraphStart;
            int e = paragraphEnd;
            while (s < e && isBlank(content.charAt(s))) {
                s++;
            }
            while (e > s && isBlank(content.charAt(e - 1))) {
                e--;
            }
            if (s < e) {
                // Two ideographic spaces indent each paragraph, and the line offsets below
                // subtract these 2 characters. For a paragraph starting at 10, a first line
                // holding the indent plus 3 characters (pos 0, n 5) covers 10 to 13. A following
                // line of 3 characters (pos 5) covers 13 to 16.
                String text = "\u3000\u3000" + content.substring(s, e);
                for (int pos = 0; pos < text.length(); ) {
                    int n = Math.max(1, textPaint.breakText(text, pos, text.length(), true, width, null));
                    // A new page starts when the next line would pass the usable height, but never
                    // from an empty page. A page therefore always gets at least one line, even one
                    // too tall for it.
                    if (y + lineStep > height && !page.lines.isEmpty()) {
                        result.add(close(page, result));
                        page = new Page();
                        y = 0;
                    }
                    y += lineStep;
                    page.lines.add(line(text.substring(pos, pos + n), y, s + Math.max(0, pos - 2),
                            s + Math.max(0, pos + n - 2), false, textPaint));
                    pos += n;
                }
                y += paragraphGap;
            }
            // Skips past the line feed.
            paragraphStart = paragraphEnd + 1;
        }
        // The unfinished page is kept if it has lines. A chapter with no lines at all still gets
        // one empty page, so a laid-out chapter is never without pages.
        if (!page.lines.isEmpty() || result.isEmpty()) {
            result.add(close(page, result));
        }
        return result;
    }

    private static boolean isBlank(char c) {
        return Character.isWhitespace(c) || c == '\u3000' || c == '\u00A0';
    }

    private static Line line(String text, float bottom, int start, int end, boolean title, TextPaint paint) {
        Line line = new Line();
        line.text = text;
        // The caller gives the line's bottom edge; the baseline sits the font's descent above it.
        line.baseline = bottom - paint.getFontMetrics().descent;
        line.start = start;
        line.end = end;
        line.title = title;
        return line;
    }

    private static Page close(Page page, List<Page> done) {
        // Pages are chained by offset: each starts where the previous one ended. A page holding
        // only title lines ends where it starts.
        int start = done.isEmpty() ? 0 : done.get(done.size() - 1).end;
        page.start = start;
        page.end = start;
        for (Line line : page.lines) {
            if (!line.title) {
                page.end = line.end;
            }
        }
        return page;
    }
}
