/*
 * A form that asks for the hero's nickname and shows a fixed suffix label after the field. OK adds
 * the suffix to the typed text and stores it in GameCanvas.playerName. It then moves the owner's
 * shared canvas to a scene, clears its state, restarts the game and music track 1, and shows the
 * canvas again. Back only shows the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

class NicknameForm extends Form implements CommandListener {
     Command okCommand;
     Command backCommand;
     ImageItem suffixItem;
     Beauty owner;
     TextField nicknameField;
    
    public NicknameForm(Beauty owner, String title) {
        super(title);
        this.owner = owner;
        // A maximum size of 4 caps the nickname at four characters, and TextField.ANY puts no
        // restriction on which characters are entered.
        nicknameField = new TextField ("男主角昵称", "", 4, TextField.ANY);
        suffixItem = new ImageItem ("公子", null, ImageItem.LAYOUT_RIGHT, "");
        
        okCommand = new Command ("确定", Command.OK, 1);
        backCommand = new Command ("返回", Command.CANCEL, 1);
        
        this.append(nicknameField);
        this.append(suffixItem);
        this.addCommand(okCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }
    
    public void commandAction (Command command, Displayable displayable) {
        if (displayable == this && command == okCommand) {
        	
        	// 标记已置位时只清除标记, 不做其他处理
        	if (owner.mainScreen.nicknameRequested) {
        		owner.mainScreen.nicknameRequested = false;
                
                // Returning here skips setCurrent, so the form stays current and the typed name is
                // not applied until OK is pressed again.
                return;
        	}
        	
            GameCanvas.playerName = nicknameField.getString() + "公子";
            owner.mainScreen.setScene(owner.mainScreen.sceneId, 9);
            
	// These calls run on the shared canvas after the scene change and before it is shown. The old
	// track is stopped before track 1 is played.
	owner.mainScreen.resetState();
	owner.mainScreen.sceneReady = false;
	owner.mainScreen.mosaicStep = 0;
	owner.mainScreen.initGame();
	owner.mainScreen.stopMusic();
	owner.mainScreen.playMusic(1);

            Display.getDisplay(owner).setCurrent(owner.mainScreen);

        } else if (displayable == this && command == backCommand) {
	    	Display.getDisplay(owner).setCurrent(owner.mainScreen);
        }
    }
}
