/*
 * Starts the game: the constructor builds the canvas and then a thread whose run hands control to
 * the canvas loop, while the MIDlet lifecycle calls only show the canvas and set its paused or
 * exit flags.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet implements Runnable {
    public GameCanvas canvas;
    public Thread gameThread;
    public Game() {
        System.gc();
        canvas = new GameCanvas(this);
        System.gc();
        gameThread = new Thread(this);
        System.gc();
        gameThread.start();
    }
    
    public final void startApp() {
        if (Display.getDisplay(this).getCurrent() != canvas) {
            Display.getDisplay(this).setCurrent(canvas);
        }
        canvas.paused = false;
    }
    
    public final void pauseApp() {
        canvas.paused = true;
    }
    
    public final void destroyApp( boolean ignore ) {
        canvas.exitRequested = true;
        notifyDestroyed();
    }
    
    public final void run() {
        canvas.run();
    }
    
}
