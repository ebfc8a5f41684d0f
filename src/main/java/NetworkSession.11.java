import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public class NetworkSession extends GameCanvas implements Runnable, CommandListener, Constants
{
    boolean active = false;
    public static final int FLAG_ON = 1;
    int offsetX = 80;
    int offsetY = 50;
    Image image;
    int counter = 0;
    public int nextScreen;
    public int gameMode;
    public static final Font smallFont = Font.getFont(0, 0, 8);
    InputStream resourceStream;
    public Midlet midlet;
    int step;
    Command command;
    boolean exitFlag;
    private int loadProgress;
    Random random;
    private int[] scores;
    boolean connecting;
    String[] lines;
    int orderState;
    PostWorker gameThread2;
    public String exitUrl;

    public void drawCompanyInfo(Graphics g)
    {
        g.setColor(0);
        // This covers the whole 176 by 220 screen so no previous frame shows through.
        g.fillRect(0, 0, 176, 220);
        g.setColor(0xffffff);
        g.drawString("\u516c\u53f8\u540d\u79f0\uff1a", 88, 70,
                     Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("\u793a\u4f8b\u6e38\u620f\u516c\u53f8", 88, 90,
                     Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("\u7535\u8bdd\uff1a", 88, 110,
                     Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("010-55550100", 88, 130,
                     Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("\u90ae\u7bb1\uff1a", 88, 150,
                     Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("contact@mail.example", 88, 170,
                     Graphics.HCENTER | Graphics.BOTTOM);
    }

    // Key codes: -6 and -7 are the soft keys, -5 is fire, -8 is clear.
    public void handleMenuStart(int i)
    {
        switch (i)
        {
        case -8:
        case -7:
            nextScreen = 8;
            setMode(2, gameMode);
            break;

        case -6:
            // Setting orderState to 1 before the worker starts makes a later returnToMenuOrExit go
            // back to screen 5 instead of ending the MIDlet.
            orderState = 1;
            gameThread2 = null;
            gameThread2 = new PostWorker(this, this);
            gameThread2.start();
            loadProgress = 2;
            nextScreen = 25;
            setMode(2, gameMode);
            break;

        default:
            break;
        }
    }

    public void handleBackKey(int i)
    {
        switch (i)
        {
        case -8:
        case -6:
        case -5:
            restartScreen();
            break;

        default:
            break;
        }
    }

    public void returnToMenuOrExit()
    {
        // When orderState is 0, leaving ends the application; any other value goes back to screen
        // 5.
        if (orderState == 0)
        {
            ((MIDlet) midlet).notifyDestroyed();
            return;
        } else
        {
            nextScreen = 5;
            setMode(2, gameMode);
            return;
        }
    }

    public void handleExitKey(int i)
    {
        switch (i)
        {
        case -8:
        case -6:
        case -5:
            returnToMenuOrExit();
            return;

        default:
            return;
        }
    }

    public void handleConfirmText(int i)
    {
        switch (i)
        {
        case -8:
        case -7:
            returnToMenuOrExit();
            break;

        case -6:
            openUrl(exitUrl);
            break;

        default:
            break;
        }
    }

    public void handleGameStartKey(int i)
    {
        switch (i)
        {
        case -8:
        case -7:
            returnToMenuOrExit();
            break;

        case -6:
            // connecting and exitFlag are raised only on the first order, while orderState is
            // still 0.
            if (orderState == 0)
            {
                connecting = true;
                orderState = 0;
                exitFlag = true;
            }
            // This only replaces the reference; nothing here stops a worker that is still running.
            gameThread2 = null;
            gameThread2 = new PostWorker(this, this);
            gameThread2.start();
            nextScreen = 25;
            setMode(2, gameMode);
            break;

        default:
            break;
        }
    }

    public void handleCancelKey(int i)
    {
        switch (i)
        {
        case -8:
        case -7:
            nextScreen = 5;
            setMode(2, gameMode);
            break;

        case -6:
            // The left soft key is ignored on this screen.
            return;

        default:
            break;
        }
    }

    public void handleRetryKey(int i)
    {
        switch (i)
        {
        case -8:
        case -7:
            nextScreen = 5;
            setMode(2, gameMode);
            break;

        default:
            break;
        }
    }

    public void handleResumeKey(int i)
    {
        switch (i)
        {
        case -8:
        case -7:
            nextScreen = 5;
            setMode(2, gameMode);
            break;

        case -6:
            return;

        default:
            break;
        }
    }

    public void onIdle() {}

    public void drawNotice(Graphics g)
    {
        fillBackground(g, 0x910000);
        drawTitleBar(g, 0, 0, 176, "Notice");
        for (int i = 0; i < lines.length; i++)
        {
            // x = 88 is the centre of the 176-pixel width, and lines start at y = 70 with 20
            // pixels between them.
            drawOutlinedText(g, lines[i], 0xffffff, 0, 88, 70 + 20 * i, 1);
        }
    }

    public void drawError(Graphics g)
    {
        fillBackground(g, 0x910000);
        drawTitleBar(g, 0, 0, 176, "Error");
        for (int i = 0; i < lines.length; i++)
        {
            drawOutlinedText(g, lines[i], 0xffffff, 0, 88, 70 + 20 * i, 1);
            // Each error line is also printed to the console.
            System.out.println((new StringBuffer("error==")).append(lines[i]).toString());
        }
    }

    public void drawPurchasePrompt(Graphics g)
    {
        fillBackground(g, 0x910000);
        drawTitleBar(g, 0, 0, 176, "\u5b8c\u5168\u7248\u8cfc\u5165");
        for (int i = 0; i < lines.length; i++)
        {
            drawOutlinedText(g, lines[i], 0xffffff, 0, 88, 30 + 20 * i, 1);
        }
    }

    public int setMessageLines(String as[])
    {
        // Only the trimmed copies are kept. The count returned is the input length, so an empty
        // array leaves lines empty and returns 0.
        String as1[] = new String[as.length];
        lines = new String[as.length];
        for (int i = 0; i < lines.length; i++)
        {
            lines[i] = as[i].trim();
        }

        return as.length;
    }

    // Splits the text into lines no wider than 166 pixels.
    public int wrapTextWide(String s)
    {
        // The text must wrap to at most 10 pieces, because as holds only ten entries. Text that
        // trims to empty skips the loop and yields zero lines.
        String as[] = new String[10];
        String s1 = s.trim();
        int i = 0;
        int j = 0;
        // k runs from 1 to the full length so that the final piece is emitted at k == length even
        // when it is short. For "abc", k takes 1, 2 and 3, and the last pass stores the whole
        // remainder.
        for (int k = 1; k < s1.length() + 1; k++)
        {
            if (smallFont.stringWidth(s1.substring(j, k)) > 166 || k == s1.length())
            {
                as[i] = s1.substring(j, k);
                i++;
                j = k;
            }
        }
        lines = new String[i];
        for (int l = 0; l < i; l++)
        {
            lines[l] = as[l];
        }

        return i;
    }

    // Splits the text into lines no wider than 156 pixels.
    public int wrapTextNarrow(byte abyte0[])
    {
        // This holds at most 5 pieces, so the text must be short enough to wrap to five or fewer.
        String as[] = new String[5];
        // The bytes are decoded with the platform default charset before trimming.
        String s = (new String(abyte0)).trim();
        int i = 0;
        int j = 0;
        for (int k = 1; k < s.length() + 1; k++)
        {
            if (smallFont.stringWidth(s.substring(j, k)) > 156 || k == s.length())
            {
                as[i] = s.substring(j, k);
                i++;
                j = k;
            }
        }
        lines = new String[i];
        for (int l = 0; l < i; l++)
        {
            lines[l] = as[l];
        }

        return i;
    }

    public void drawHighScore(Graphics g)
    {
        fillBackground(g, 0);
        drawOutlinedText(g, "\u6700\u9ad8\u5f97\u5206", 0xffffff, 0, 88, 30, 1);
        drawOutlinedText(g, (new StringBuffer(String.valueOf(getClassicScore()))).append(" \u70b9").toString(),
                         0xffdb00, 0, 88, 70, 1);
        drawOutlinedText(g, "\u6311\u6218\u6a21\u5f0f\u5f97\u5206\u8bb0\u5f55", 0xffffff, 0, 88, 100, 1);
        drawOutlinedText(g, (new StringBuffer(String.valueOf(getChallengeScore()))).append(" \u70b9").toString(),
                         0xffdb00, 0, 88, 130, 1);
    }

    public void drawScoreScreen(Graphics g)
    {
        fillBackground(g, 0);
        drawTitleBar(g, 0, 0, 176, "\u30b9\u30b3\u30a2");
        drawOutlinedText(g, "\u6700\u9ad8\u30b9\u30b3\u30a2", 0xffffff, 0, 88, 30, 1);
        drawOutlinedText(g, (new StringBuffer(String.valueOf(getClassicScore()))).append(" \u70b9").toString(),
                         0xffdb00, 0, 88, 70, 1);
        drawOutlinedText(g, "??????????\u30b9\u30b3\u30a2", 0xffffff, 0, 88, 100, 1);
        drawOutlinedText(g, (new StringBuffer(String.valueOf(getChallengeScore()))).append(" \u70b9").toString(),
                         0xffdb00, 0, 88, 130, 1);
    }

    private int getClassicScore()
    {
        // Slots 0 to 9 add up to the classic total and slot 10 holds the challenge score, so
        // scores needs at least 11 entries.
        return scores[0] + scores[1] + scores[2] + scores[3] + scores[4] + scores[5] + scores[6] + scores[7] + scores[8] + scores[9];
    }

    private int getChallengeScore()
    {
        return scores[10];
    }

    // Random number between min and max, both inclusive.
    public int randomInt(int min, int max)
    {
        // The caller must pass max >= min. For randomInt(1, 6), the span is 6, the remainder is
        // 0..5, and the result is 1..6.
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }
}
