/*
 * Edits a one-line text buffer with a caret, turning key presses into insertions, deletions, caret
 * moves and listener notifications, and draws it with a blinking caret. In multi-tap mode,
 * repeated presses of one digit key cycle the character before the caret until a different key is
 * pressed or 800 ms pass, which updateCursorBlink checks. paint calls that method, so the pause
 * only ends cycling when the field is repainted. With a full keyboard, text outside English mode
 * is rebuilt word by word through CharCycler. caretPos, insertNext, lastKey and repeatCount carry
 * state from one handleKey call to the next.
 */
package unnamed;

import com.dalvivia.SessionSettings;
import flob.controller.FontProvider;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Text input field with a blinking cursor and optional multi-tap input.
 */
public final class TextInputField {

    /**
     * Pause after the last key press at which updateCursorBlink ends multi-tap cycling, so the
     * next press of the same key inserts a new character.
     */
    private static final long IDLE_TIMEOUT_MS = 800;
    private static final long DEFAULT_CURSOR_BLINK_INTERVAL_MS = 500;

    private int left, top;
    private int height;

    /**
     * Taken from FontProvider in the constructor; handleKey switches it off for good once
     * FontProvider stops reporting multi-tap, and nothing here switches it back on.
     */
    private boolean multiTap = true;
    private boolean cursorVisible;

    /**
     * Index in buffer where the next character goes, from 0 to the buffer length; paint clamps it
     * to the length before measuring.
     */
    private int caretPos = 0;

    /**
     * The previous character key and how often it has been repeated, used to pick the next
     * candidate in a multi-tap cycle.
     */
    private int lastKey = Integer.MIN_VALUE;
    /**
     * True means the next character is inserted at the caret; false means it replaces the
     * character just before the caret.
     */
    private boolean insertNext = true;

    private boolean cursorBlinkOn = true;
    private long blinkIntervalMs = DEFAULT_CURSOR_BLINK_INTERVAL_MS;
    private long lastBlinkTime = 0;

    private long lastKeyTime = 0;
    private long idleTimeoutMs = IDLE_TIMEOUT_MS;

    private int repeatCount = 0;

    private int inputMode;
    /**
     * 1 for full keyboard typing, 2 for multi-tap, chosen from multiTap in the constructor.
     */
    private int textMode;
    private int width;
    private WrappedText font;
    private PacketHandler listener;
    private boolean changeNotify = false;
    /**
     * Cycled by the pound key in multi-tap mode and shown by paint as a, A or 1.
     */
    private int caseMode = Metrics.CASE_LOWER;
    private StringBuffer buffer = new StringBuffer();
    private String lastText, editedText;
    /**
     * Scratch values for the word rebuild in handleKey; they mean something only during that call.
     */
    private int wordBreakPos, spacePos, commaPos, periodPos, hyphenPos;

    public void setMode(int i) {
        inputMode = i;
    }

    public int getMode() {
        return inputMode;
    }

    /**
     * Does nothing at the start of the text, and never touches insertNext, so callers reset it.
     */
    private void deleteBeforeCaret() {
        if (buffer.length() > 0 && caretPos > 0) {
            caretPos--;
            buffer.deleteCharAt(caretPos);
        }
    }

    /**
     * Clears only when there is text and the caret is past the start; text with the caret at 0 is
     * kept.
     */
    public void resetIfEdited() {
        if (buffer.length() > 0) {
            if (caretPos > 0) {
                caretPos = 0;
                buffer = new StringBuffer();
            }
        }
    }

    public TextInputField(int x0, int y0, int width0, WrappedText font0) {
        left = x0;
        top = y0;
        width = width0;
        // Four pixels of padding around one line of text; getPreferredHeight adds six more.
        height = font0.lineHeight() + 4; // padding
        font = font0;
        multiTap = FontProvider.isMultiTap();
        if (multiTap == true) {
            textMode = 2;

        } else {
            textMode = 1;

        }
        // Vietnamese input is chosen when the session's show-away setting is true, English
        // otherwise.
        boolean showing = SessionSettings.getInstance().getShowAway();
        if (showing) {
            inputMode = Metrics.MODE_VIETNAMESE;

        } else {
            inputMode = Metrics.MODE_ENGLISH;

        }
    }

    /**
     * Gets the value of the text field.
     * @return the string of text in the field
     */
    public String getText() {
        return buffer.toString();
    }

    /**
     * Clears the text in the field.
     */
    public void clearText() {
        buffer = new StringBuffer("");
        caretPos = 0;
        insertNext = true;
    }

    /**
     * Sets a new value for the text field.
     * @param newValue a string to be set as the value
     */
    public void setText(String newValue) {
        // Null is ignored and keeps the current text; otherwise the caret moves to the end and
        // insertNext is left as it was.
        if (newValue == null) return;
        buffer = new StringBuffer(newValue);
        caretPos = newValue.length();
    }

    /**
     * Handles a key press.
     *
     * @param keyCode - the key value
     * @return 0 if the key should be handled elsewhere, 48 otherwise
     */
    public int handleKey(int keyCode) {
        // a letter key has shown a full keyboard: type without multi-tap
        if (multiTap && !FontProvider.isMultiTap()) {
            // One-way switch: this call and every later one use full keyboard handling.
            multiTap = false;
            textMode = 1;
        }
        // number keys map to themselves
        int n = keyCode;
        if (multiTap) {
            switch (keyCode) {
                case Canvas.KEY_NUM0: {
                    n = Canvas.KEY_NUM0;
                    break;
                }
                case Canvas.KEY_NUM1: {
                    n = Canvas.KEY_NUM1;
                    break;
                }
                case Canvas.KEY_NUM2: {
                    n = Canvas.KEY_NUM2;
                    break;
                }
                case Canvas.KEY_NUM3: {
                    n = Canvas.KEY_NUM3;
                    break;
                }
                case Canvas.KEY_NUM4: {
                    n = Canvas.KEY_NUM4;
                    break;
                }
                case Canvas.KEY_NUM5: {
                    n = Canvas.KEY_NUM5;
                    break;
                }
                case Canvas.KEY_NUM6: {
                    n = Canvas.KEY_NUM6;
                    break;
                }
                case Canvas.KEY_NUM7: {
                    n = Canvas.KEY_NUM7;
                    break;
                }
                case Canvas.KEY_NUM8: {
                    n = Canvas.KEY_NUM8;
                    break;
                }
                case Canvas.KEY_NUM9: {
                    n = Canvas.KEY_NUM9;
                    break;
                }
                case Canvas.KEY_STAR: {
                    n = Canvas.KEY_STAR;
                    break;
                }
                case Canvas.KEY_POUND: {
                    n = Canvas.KEY_POUND;
                    break;
                }
            }
        }
        // handle keyCode
        switch (keyCode) {
            // Here and for RIGHT, returning 0 at the end of the text lets the caller use the key;
            // otherwise the caret moves and the next character is inserted, not cycled.
            case Canvas.LEFT: {
                if (caretPos == 0) {
                    return 0;
                }
                if (caretPos > 0) {
                    caretPos -= 1;
                }
                insertNext = true;
                break;
            }
            case Canvas.RIGHT: {
                lastText = buffer.toString();
                if (caretPos == lastText.length()) {
                    return 0;
                }
                if (caretPos < lastText.length()) {
                    caretPos += 1;
                }
                insertNext = true;
                break;
            }
            default:
                // Key codes of zero or below skip all text handling and still return 48.
                if (n > 0) {
                    switch (textMode) {

                        case 1: {
                            if (n == -88) {
                                deleteBeforeCaret();
                                insertNext = true;
                            } else if (n == -3) {
                                if (caretPos > 0) {
                                    caretPos -= 1;
                                    insertNext = true; // insert mode
                                }
                            } else if (n == -4) {
                                if (caretPos < buffer.length()) {
                                    if (insertNext) caretPos += 1;
                                    insertNext = true; // insert mode
                                }
                            } else {
                                // lastKey changes here only; repeatCount is not used in this mode.
                                if (n != lastKey) {
                                    lastKey = n;
                                }
                                char c = CharCycler.nextChar(n);
                                String s = buffer.toString();
                                // Outside English mode, a non-space character typed after a
                                // non-space character is merged into the word before the caret;
                                // the trailing-space check looks at the end of the whole buffer,
                                // not at the caret.
                                if (!(s.endsWith(" ")) &&
                                        !(c == ' ') &&
                                        !(s.equals("")) &&
                                        (inputMode != Metrics.MODE_ENGLISH)) {
                                    spacePos = s.lastIndexOf(' ', caretPos - 1);
                                    commaPos = s.lastIndexOf(',', caretPos - 1);
                                    periodPos = s.lastIndexOf('.', caretPos - 1);
                                    hyphenPos = s.lastIndexOf('-', caretPos - 1);
                                    // The word starts after the last space, comma, period or
                                    // hyphen before the caret; if there is none, or caretPos is 0,
                                    // every search gives -1 and the word starts at 0.
                                    wordBreakPos = spacePos;
                                    if (wordBreakPos < commaPos)
                                        wordBreakPos = commaPos;
                                    if (wordBreakPos < periodPos)
                                        wordBreakPos = periodPos;
                                    if (wordBreakPos < hyphenPos)
                                        wordBreakPos = hyphenPos;
                                    if (wordBreakPos < 0)
                                        wordBreakPos = -1;
                                    // For 'xin ch' with the caret at 6 the break is the space at
                                    // 3, so pre is 'xin ', the word is 'ch' and post is empty.
                                    String pre = s.substring(0, wordBreakPos + 1);
                                    String post = s.substring(caretPos, s.length());
                                    String word = new String();
                                    word = s.substring(wordBreakPos + 1, caretPos);
                                    // An empty word, as right after a separator, becomes just the
                                    // typed character; otherwise CharCycler combines the word's
                                    // last character with the new one.
                                    if (word.equals("")) {
                                        word = String.valueOf(c);
                                    } else {
                                        char last = word.toCharArray()[word.length() - 1];
                                        word = CharCycler.replaceWord(last, c, word);
                                    }
                                    // The caret moves by the change in word length so it stays
                                    // right after the rebuilt word: a two-letter word that becomes
                                    // three letters moves it one place right.
                                    caretPos += word.length() - s.substring(wordBreakPos + 1, caretPos).length();
                                    editedText = new StringBuffer().append(pre)
                                            .append(word).append(post).toString();
                                    buffer = new StringBuffer(editedText);
                                    lastKeyTime = System.currentTimeMillis();
                                    insertNext = true; // a full keyboard always inserts
                                } else { // insert or replace a single character
                                    // This mode keeps insertNext true, so this normally inserts
                                    // and advances the caret.
                                    if (insertNext) {
                                        buffer.insert(caretPos, c);
                                        caretPos += 1;
                                    } else {
                                        buffer.setCharAt(caretPos - 1, c);
                                    }
                                    lastKeyTime = System.currentTimeMillis();
                                    insertNext = true; // a full keyboard always inserts
                                }
                            }
                            break;
                        }
                        case 2: { // multi-tap mode
                            if (n == -8) {
                                deleteBeforeCaret();
                                insertNext = true;
                            } else if ((n >= Canvas.KEY_NUM0) && (n <= Canvas.KEY_NUM9)) {
                                // The same digit again while cycling moves to the next candidate
                                // and overwrites the character typed last.
                                if ((!insertNext) && (n == lastKey)) { // if within time period and same key, replace character
                                    repeatCount += 1;
                                    // and repeat cycle
                                } else {
                                    insertNext = true; // new key: insert a new character
                                    lastKey = n;
                                    repeatCount = 0;
                                }
                                boolean vietnamese = inputMode == Metrics.MODE_VIETNAMESE;
                                char[] chars = CharCycler.charsFor(n, caseMode, vietnamese);
                                // With no candidates, nothing is typed and the text and caret stay
                                // as they were. repeatCount grows by one per press, so one
                                // subtraction wraps it: with three candidates, four presses pick
                                // indices 0, 1, 2 and 0.
                                if (chars != null) {
                                    // wrap around
                                    if (repeatCount >= chars.length) repeatCount -= chars.length;
                                    if (insertNext) {
                                        buffer.insert(caretPos, chars[repeatCount]);
                                        caretPos += 1; // increment caret since inserted character
                                    } else {
                                        buffer.setCharAt(caretPos - 1, chars[repeatCount]);
                                    }
                                    // A key with one candidate leaves insertNext true, so each
                                    // press adds a character; a key with more candidates sets it
                                    // false for cycling until the idle timeout or another key.
                                    lastKeyTime = System.currentTimeMillis();
                                    // replace char as long as multi-tapping
                                    if (chars.length > 1) insertNext = false;
                                        // insert after if a single char key
                                    else insertNext = true;
                                }
                            } else if (n == Canvas.KEY_STAR) { // cycle variants of the character before the caret
                                // Star works only in Vietnamese mode with a character before the
                                // caret, swapping that character for one of the variants
                                // CharCycler lists for it; it always overwrites and never inserts.
                                if (inputMode == Metrics.MODE_VIETNAMESE && caretPos > 0) {
                                    char[] chars = new char[1];
                                    buffer.getChars(caretPos - 1, caretPos, chars, 0);
                                    chars = CharCycler.charsFor(chars[0]);
                                    if (chars != null) {
                                        // The cycle restarts only when star follows another key;
                                        // repeated star presses, even after a pause, continue from
                                        // the last variant.
                                        if (n != lastKey) {
                                            insertNext = false;
                                            lastKey = n;
                                            repeatCount = 0;
                                        } else {
                                            insertNext = false;
                                            repeatCount += 1;
                                        }
                                        if (chars != null) {
                                            // wrap around
                                            if (repeatCount >= chars.length) repeatCount -= chars.length;
                                            if (insertNext) {
                                                buffer.insert(caretPos, chars[repeatCount]);
                                                caretPos += 1; // increment caret since inserted character
                                            } else {
                                                buffer.setCharAt(caretPos - 1, chars[repeatCount]);
                                            }
                                            lastKeyTime = System.currentTimeMillis();
                                            // replace char as long as multi-tapping
                                            insertNext = false;
                                        }
                                    }
                                }
                            } else if (n == -3) {
                                if (caretPos > 0) {
                                    caretPos -= 1;
                                    insertNext = true; // insert mode
                                }
                            } else if (n == -4) {
                                if (caretPos < buffer.length()) {
                                    if (insertNext) caretPos += 1;
                                    insertNext = true; // insert mode
                                }
                            } else if (n == Canvas.KEY_POUND) {
                                // Reached only in multi-tap mode: lower, then upper, then digits,
                                // then lower again.
                                if (caseMode == Metrics.CASE_LOWER)
                                    caseMode = Metrics.CASE_UPPER; // toggle
                                else if (caseMode == Metrics.CASE_UPPER)
                                    caseMode = Metrics.CASE_DIGITS; // toggle
                                else if (caseMode == Metrics.CASE_DIGITS)
                                    caseMode = Metrics.CASE_LOWER; // toggle
                            }
                            break;
                        }
                    }
                    // With change notification on, the listener hears about every positive key
                    // handled here, tagged 0, even caret moves and case changes that leave the
                    // text as it was.
                    if (changeNotify) {
                        if (listener != null) {
                            PacketHandler p = listener;
                            TaggedValue e = new TaggedValue(this, keyCode, 0);
                            p.handlePacket(e);
                        }
                    }
                }
                break;

            // Submit keys notify the listener with tag 1 whether or not change notification is on;
            // the text stays in place.
            case -10:
            case 8:
            case 10:
                // notify the listener that the text was submitted
                if (listener != null) {
                    PacketHandler p = listener;
                    TaggedValue e = new TaggedValue(this, keyCode, 1);
                    p.handlePacket(e);
                }
                break;
            case -89:
            case -88: { // delete before caret
                // Nothing is deleted and nobody is notified when the caret is already at the
                // start.
                if (caretPos > 0) {
                    deleteBeforeCaret();
                    insertNext = true;

                    if (changeNotify) {
                        if (listener != null) {
                            PacketHandler p = listener;
                            TaggedValue e = new TaggedValue(this, keyCode, 0);
                            p.handlePacket(e);
                        }
                    }
                }
                break;
            }
            // Returns 0 so the caller also sees this key.
            case -66: { // hide cursor
                cursorVisible = false;
                return 0;
            }
        }
        // Every other path, including keys that changed nothing, reports 48.
        return 48;
    }

    /**
     * Toggles between the two input modes.
     */
    public void toggleInputMode() {
        // Any other mode value is left as it is.
        if (inputMode == Metrics.MODE_VIETNAMESE) {
            inputMode = Metrics.MODE_ENGLISH;
        } else if (inputMode == Metrics.MODE_ENGLISH) {
            inputMode = Metrics.MODE_VIETNAMESE;
        }
    }

    /**
     * Checks the timer, flips cursor bit.
     */
    public void updateCursorBlink() {
        long currentTime = System.currentTimeMillis();
        // lastBlinkTime starts at 0, so the first call flips the blink state at once; after that
        // it flips when more than blinkIntervalMs has passed.
        if (lastBlinkTime + blinkIntervalMs < currentTime) {
            cursorBlinkOn = cursorBlinkOn ? false : true;
            lastBlinkTime = currentTime;
        }
        // Ends multi-tap cycling once idleTimeoutMs has passed since the last character key.
        if (!insertNext) {
            if (lastKeyTime + idleTimeoutMs < currentTime) {
                insertNext = true;
            }
        }
        // if not multi-tap mode then always insert
        if (textMode == 1) {
            insertNext = true;
        }
    }

    /**
     * @param g - the Graphics object to be used for rendering the field
     */
    public void paint(Graphics g) {
        // The blink state and the multi-tap timeout move forward only when the field is painted.
        updateCursorBlink(); // moves multi-tap on after a pause
        int x0 = left, y0 = top;
        int width = this.width - 3; // padding
        int height = this.height;
        boolean cursorVis = cursorVisible;
        int x = x0 + 1; // accounts for bold border
        int y = y0;
        // Width left for text before it scrolls; in multi-tap mode the case indicator takes
        // another character width plus 6.
        int requiredWidth = width - 9;
        // draws border of input field
        g.setColor(0xffffff); // white background
        g.fillRect(x, y, width, height);
        g.setColor(0x383535);
        g.drawRoundRect(x, y, width, height, 4, 4);
        g.setColor(0x000000);
        x += 2;
        // letter case, only enabled in multitap mode

        if (multiTap) {
            char currentMode = 'a';
            if (caseMode == Metrics.CASE_UPPER) currentMode = 'A';
            else if (caseMode == Metrics.CASE_DIGITS) currentMode = '1';
            int charWidth = font.charWidth('A');
            requiredWidth -= (charWidth + 6);
            g.setColor(0x383535); // color for border
            g.drawRoundRect(x0 + width - charWidth - 5, y + 2, charWidth + 4, height - 4, 4, 4);
            // Anchor 17 is TOP | HCENTER, centring the case letter in its box.
            font.drawCharAligned(g, currentMode, x0 + width - charWidth - 4 + charWidth / 2, y + 2, 17);
            // The clip keeps scrolled text inside the field and off the case box; it is reset to
            // the whole screen at the end of paint.
            g.setClip(x0 + 4, y0 + 2, width - 10, height - 4);
        } else {
            g.setClip(x0 + 4, y0 + 2, width - 4, height - 4);
        }
        x += 2; // accounts for padded border

        String s = buffer.toString();
        int caret = this.caretPos;
        if (caret > s.length()) caret = s.length();
        int caretX0 = font.stringWidth(s.substring(0, caret));
        int dx = 0;
        // shift the text left so the caret stays visible
        if (caretX0 >= requiredWidth) {
            // Shifts the text left so the caret sits at requiredWidth: with requiredWidth 100 and
            // the caret 130 pixels in, the text moves 30 pixels left.
            dx = requiredWidth - caretX0;
            x += dx;
        }
        y += 2;
        if (s.length() > 0) {
            font.drawString(g, s, x, y);
        }
        int caretY0 = y;
        int caretX1 = x + caretX0;
        // The caret line spans one text line and is drawn only while the cursor is visible and the
        // blink is in its on phase.
        if (cursorVis) {
            g.setColor(0x000000);
            int caretY1 = y + font.lineHeight() - 1;
            if (cursorBlinkOn) {
                g.drawLine(caretX1, caretY0, caretX1, caretY1);
            }
        }
        // Later drawing is then no longer clipped to the field.
        g.setClip(0, 0, FontProvider.screenWidth, FontProvider.screenHeight);
    }

    /**
     * Shows or hides the cursor.
     *
     * @param b - whether the cursor should show or not
     */
    public void setCursorVisible(boolean b) {
        cursorVisible = b;
    }

    public void setListener(PacketHandler p) {
        listener = p;
    }

    public int getPreferredHeight() {
        // The field's line height plus ten pixels in all.
        return height + 4 + 2;
    }

    /**
     * Off by default; submit keys notify the listener either way.
     */
    public void enableChangeNotify(boolean b) {
        changeNotify = b;
    }
}
