/*
 * Creates a player only after the loaded native library reports the same magic number as this Java
 * code, then returns SysMediaPlayer or SnailMediaPlayer depending on the requested type.
 * getVersion loads the native libraries before asking for their version, so the check can run
 * before any player exists.
 */
package com.snail.media.player;

import android.content.Context;
import android.util.Log;

import com.snail.media.player.pragma.DebugLog;

public class MediaPlayerFactory {
	private static final String tag = "MediaPlayerFactory";
	
	// Java side and native library must agree on this magic number
	private static boolean checkVersion(){
		SnailMediaVersion Version = getVersion();
		Log.i(tag, "Version:" + Version.getNote() + " [JavaMagic(" + 71 + ")"
               + " VS " + "NativeMagic(" + Version.getMagic() + ")]");
		// Only an exact 71 passes; any other magic makes create log an error and return null.
		if(Version.getMagic() == 71){
			return true;
		}else{
			return false;
		}
	}

	public static int TypeSnailPlayer = 0;
	public static int TypeSysPlayer = 1;
    protected static IMediaPlayer create(Context ctx, int playerType, SnailWhiteListCell whitelistCell){
    	if(!checkVersion()){
    		DebugLog.e(tag, "Create player failure, the current version is not compatible.");
    		return null;
    	}
    	DebugLog.d(tag, (playerType == TypeSnailPlayer)?"Using SnailMediaPlayer.":"Using SysMediaPlayer."); 
    	
    	// Any type other than TypeSysPlayer, not only TypeSnailPlayer, yields a SnailMediaPlayer
    	// built with the context and whitelist cell.
    	if(playerType == TypeSysPlayer){
            return new SysMediaPlayer();
		}else{
	        return new SnailMediaPlayer(ctx,whitelistCell);
		}
    }
    
    public static SnailMediaVersion getVersion(){
    	SnailMediaPlayer.prepLoadingLibs();
    	return SnailMediaPlayer._getSnailVersion();
    }
}
