import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Micro extends MIDlet implements Runnable {
    
    public MainCanvas canvas;
    public Tracks messages;
    public Board board;
    public Menu menu;
    public Phrases texts;
    public NoiseImage screen;
    
    private Thread thread = null;
    public boolean quitting = false;
    private int steps = 2;
    
    public long holdStart = 0;
    public long holdTime = 0;
    private long alertUntil = 0;
    
    private boolean introDone = false;
    private boolean wasHolding = false;
    
    public static boolean running = false;
    public static boolean appPaused = true;
    public static boolean paused = false;
    public static int stage = 0;

    public Micro() {
        this.texts = new Phrases();
    }

    public final void pause(){
        this.canvas.pause();
        paused = true;
        this.menu.pause();
    }

    public final void resume(){
        paused = false;
        this.menu.resume();
        this.canvas.resume();
    }

    /**
     * Advances one loading stage and returns the milliseconds it took. Stages 1 to 10 build the
     * objects in order, so a stage may use only what earlier stages created. Past 10 the counter
     * is stepped back and the call sleeps 100 ms, so stage stays at 10 and an idle call still uses
     * up roughly 100 ms of a countdown.
     */
    private long tick() {
        stage++;
        
        this.canvas.repaint();
        
        long l = System.currentTimeMillis();
        switch (stage) {
            case 1:
                this.messages = new Tracks();
                break;
            case 2:
                this.board = new Board(this.messages);
                this.canvas.setBoard(this.board);
                break;
            case 3:
                this.menu = new Menu(this);
                this.menu.build(1);
                break;
            case 4:
                this.menu.build(2);
                break;
            case 5:
                this.menu.build(3);
                break;
            case 6:
                this.menu.build(4);
                break;
            case 7:
                this.menu.build(5);
                break;
            case 8:
                this.menu.build(6);
                break;
            case 9:
                this.menu.build(7);
                break;
            case 10:
                this.canvas.setMenu(this.menu);
                this.canvas.setViewOffset(-50, 150);
                this.board.loadFirst();
                break;
            default:
                stage--;
                
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
        }
        return System.currentTimeMillis() - l;
    }

    private void reset(boolean alert){
        this.board.restart();
        this.holdTime = (this.holdStart = 0);
        this.alertUntil = 0;
        if (alert){
            this.canvas.showMessage(this.messages.trackName(this.menu.getGroup(), this.menu.getTrack()), 3000);
        }
        this.canvas.releaseKeys();
    }

    /**
     * The empty synchronized block waits until no other thread holds the canvas monitor before
     * quitting is set.
     */
    protected void destroyApp(boolean b) {
        running=false;
        synchronized(this.canvas){
        }
        quitting=true;
        this.menu.quit();
        notifyDestroyed();

    }

    protected void startApp() {
        running=true;
        appPaused=false;
        // A second startApp after pauseApp reuses the running thread instead of starting another.
        if(this.thread == null){
            this.thread=new Thread(this);
            this.thread.start();
        }

    }

    protected void pauseApp() {
        appPaused=true;
        // Avoids pausing twice when the game is already paused, and pausing before the intro has
        // built the screen and the menu.
        if(!paused && introDone){
            pause();
        }
        System.gc();

    }

    public void run() {
        // The intro runs at most once, even though run is the thread body.
        if (!introDone)
            try {
                long remaining = 3000;
                Thread.yield();
                canvas = new MainCanvas(this);
                screen = new NoiseImage(canvas.getWidth(), canvas.getHeight());
                screen.fill();
                screen.setAlpha(this.canvas.noiseAlpha);
                Display.getDisplay(this).setCurrent(this.canvas);
                this.canvas.showIntro(1);
                // Loading keeps advancing while the canvas is not yet visible, so this time is not
                // wasted.
                while(!this.canvas.isShown()) {
                    tick();
                }
                // Each phase lasts 3000 ms measured in tick durations. Once loading is done, that
                // is about 30 idle ticks of 100 ms.
                while (remaining > 0) {
                    remaining -= tick();
                }
                this.canvas.showIntro(2);
                remaining = 3000;
                while (remaining > 0) {
                    remaining -= tick();
                }
                // Finishes any stages not reached during the timed phases.
                while (stage < 10) {
                    tick();
                }
                this.canvas.showIntro(0);
                introDone = true;
            } catch (Exception e) {
                // Giving up!
                throw new RuntimeException();
            }
        this.canvas.setCommandListener(this.canvas);
        reset(false);
        this.menu.showAndWait(0);
        if (this.menu.restartChosen()){
            reset(true);
        }
        // Starting at zero means the first frame never waits.
        long lastTime = 0;
        while (running) {
            int key;
            if (this.board.getLeague()!=this.menu.getLeague()){
                key = MainCanvas.allowedLeague(this.menu.getLeague());
                this.board.setLeague(key);
                this.menu.setLeague(key);
            }
            if (paused){
                this.menu.showAndWait(1);
                if (this.menu.restartChosen()){
                    reset(true);
                }
            }
            // Runs steps logic updates per frame, two unless setSteps changes it.
            for (int step=this.steps;step>0;step--){
                // Adds 20 for each step while the previous step was holding. Key 4 clears the hold
                // and stops this.
                if (wasHolding)
                    holdTime+=20;
                
                // Zero means unset. The first step after a reset records the start time.
                if (this.holdStart==0)
                    this.holdStart=System.currentTimeMillis();

                // The alertUntil guard arms the 3000 ms alert only once until reset clears it.
                if ((key = this.board.step()) == 3 && this.alertUntil == 0) {
                    this.alertUntil=System.currentTimeMillis()+3000;
                    this.canvas.showMessage(texts.randomDeath(), 3000);
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                }
                if (this.alertUntil != 0 && this.alertUntil < System.currentTimeMillis()) {
                    reset(true);
                }
                
                if (key == 5) {
                    this.canvas.showMessage(this.texts.randomDeath(), 3000);
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                    try {
                        long time = 1000;
                        // Sleeps up to 1000 ms but not past the alert deadline. The value may be
                        // negative once that deadline has passed, which is why the sleep is
                        // skipped.
                        if (this.alertUntil > 0) {
                            time = Math.min(this.alertUntil - System.currentTimeMillis(), time);
                        }
                        if (time > 0) {
                            Thread.sleep(time);
                        }
                    } catch(InterruptedException e) {
                        // Ignore.
                    }
                    reset(true);
                } else if (key==4){
                    this.holdStart=0;
                    this.holdTime=0;
                } else if (key==1||key==2){
                    if (key==2){
                        this.holdTime-=10;
                    }
                    showHint();
                    // For example, a holdTime of 200 passes 20.
                    this.menu.recordFinish(this.holdTime/10);
                    this.menu.showAndWait(2);
                    if (this.menu.restartChosen()){
                        reset(true);
                    }
                    // Interaction with the menu may have stopped the app, so the remaining steps
                    // are skipped.
                    if (!running) {
                        break;
                    }
                }
                wasHolding = key != 4;
            }
            if (!running) {
                break;
            }
            try {
                this.board.snapshot();
                long l1;
                // Caps the frame rate at one frame per 30 ms. For example, 12 ms elapsed gives an
                // 18 ms wait. The floor of 1 keeps wait(0), which waits indefinitely, from being
                // called.
                if ((l1 = System.currentTimeMillis()) - lastTime < 30) {
                    try {
                        synchronized(this) {
                            this.wait(Math.max(30 - (l1 - lastTime), 1));
                        }
                    } catch(InterruptedException e) {
                        // Ignore.
                    }
                    lastTime = System.currentTimeMillis();
                } else {
                    lastTime = l1;
                }
                this.canvas.repaint();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        if (!quitting)
            destroyApp(true);
    }

    /**
     * Shows a hint for up to 1000 ms while the board keeps updating. It returns early if the game
     * is paused, or on key 5 after sleeping out the rest of the second.
     */
    private void showHint(){
        long l;
        if (!this.board.unhurt){
            this.canvas.showMessage("На козла!", 1000);
        }else{
            this.canvas.showMessage(this.texts.randomVictory(), 1000);
        }
        long l2,end = System.currentTimeMillis()+1000;
        long lastTime = 0;
        while (end>System.currentTimeMillis()) {
            if(paused){
                this.canvas.repaint();
                return;
            }
            for (int step = steps; step > 0; step--) {
                if (this.board.step()==5){
                    try{
                        if ((l = end - System.currentTimeMillis()) > 0)
                            Thread.sleep(l);
                    }catch(InterruptedException e){
                        // Ignore.
                    }
                    return;
                }
            }
            this.board.snapshot();
            if ((l2 = System.currentTimeMillis()) - lastTime < 30) {
                try {
                    synchronized(this) {
                        this.wait(Math.max(30 - (l2 - lastTime), 1));
                    }
                } catch(InterruptedException e) {
                    // Ignore.
                }
                lastTime = System.currentTimeMillis();
            } else {
                lastTime = l2;
            }
            this.canvas.repaint();
        }
    }

    public final void setSteps(int steps) {
        this.steps = steps;
    }
}
