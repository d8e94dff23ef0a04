/*
 * Keeps, for 50 clock faces and 30 wallpapers, an enabled flag stored in AppPreferences and an
 * in-memory assigned flag. It also maps a time of day to the drawable ids that draw a clock, and
 * unlocks items at random. The single shared instance holds two state arrays whose slots stay null
 * until loadEnabledStates fills them, so that call must come before any is, set, pick or select
 * method. selectRandom draws a type, then an index from weighted ranges, and records a hit through
 * the setters. It counts misses in AppPreferences so that a run of misses ends with a direct
 * grant. resolveDigitDrawables is static and reads only the fixed tables.
 */
package org.garvivo.android.sunaodigitalclock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.garvivo.android.sunaodigitalclock.util.AppPreferences;
import org.garvivo.android.sunaodigitalclock.util.ExternalLinks;

public class ClockSelector
{
	/**
	 * Protected, so outside this package and its subclasses the object is reached through
	 * getInstance instead of new.
	 */
	protected ClockSelector()
	{}

	/**
	 * Built eagerly when the class loads, so getInstance never returns null, but its state arrays
	 * hold no objects until loadEnabledStates runs.
	 */
	private static ClockSelector instance = new ClockSelector();
	/**
	 * Only hands back the eager instance; nothing is created or loaded here.
	 */
	public static synchronized ClockSelector getInstance()
	{
		return instance;
	}

	/**
	 * One entry per clock face: index i lines up with row i of clockDrawables and with the
	 * preference key pref_clock_enable_i. Slots are null until loadEnabledStates runs, so any
	 * accessor below throws NullPointerException if called earlier.
	 */
	private ClockState[] clockStates = new ClockState[50];

	/**
	 * One entry per wallpaper, index i matching row i of wallpaperDrawables and the key
	 * pref_wallpaper_enable_i; null until loadEnabledStates runs.
	 */
	private WallpaperState[] wallpaperStates = new WallpaperState[30];
	
	/**
	 * Rebuilds both arrays from preferences. Fresh state objects are created on every call, so
	 * enabled is reread but any assigned flag set earlier drops back to false.
	 */
	public void loadEnabledStates()
	{
		AppPreferences appPrefs = AppPreferences.getInstance();
		
		for(int i = 0; i < 50; i++)
		{
			clockStates[i] = new ClockState();
			// Indices 0 and 1 pass true as the second getBoolean argument and every other index
			// passes false; these first two clocks are also the ones the banded picker below never
			// returns.
			if(i < 2)
			{
				clockStates[i].enabled = appPrefs.getBoolean("pref_clock_enable_" + i, true);				
			}
			else
			{
				clockStates[i].enabled = appPrefs.getBoolean("pref_clock_enable_" + i, false);
			}
		}
		
		// Same scheme for the 30 wallpapers, using the pref_wallpaper_enable_ key prefix and again
		// true only for indices 0 and 1.
		for(int i = 0; i < 30; i++)
		{
			wallpaperStates[i] = new WallpaperState();
			if(i < 2)
			{
				wallpaperStates[i].enabled = appPrefs.getBoolean("pref_wallpaper_enable_" + i, true);				
			}
			else
			{
				wallpaperStates[i].enabled = appPrefs.getBoolean("pref_wallpaper_enable_" + i, false);				
			}
		}
	
	}
	
	/**
	 * index must be 0 to 49; there is no range check, so any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean isClockEnabled(int index)
	{
		return clockStates[index].enabled;
	}

	/**
	 * assigned lives only in memory; it turns true when selectRandom grants the clock and is lost
	 * on the next loadEnabledStates.
	 */
	public boolean isClockAssigned(int index)
	{
		return clockStates[index].assigned;
	}
	
	/**
	 * True only when all 50 clocks and all 30 wallpapers are enabled; the first disabled entry
	 * found ends the scan with false.
	 */
	public boolean isAllEnabled()
	{
		for(int i = 0; i < 50; i++)
		{
			if(! clockStates[i].enabled)
			{
				return false;
			}
		}
		
		for(int i = 0; i < 30; i++)
		{
			if(! wallpaperStates[i].enabled)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * index must be 0 to 29, with no range check.
	 */
	public boolean isWallpaperEnabled(int index)
	{
		return wallpaperStates[index].enabled;
	}

	/**
	 * Memory-only flag, set by selectRandom on a grant and cleared by the next loadEnabledStates.
	 */
	public boolean isWallpaperAssigned(int index)
	{
		return wallpaperStates[index].assigned;
	}
	
	// Decoration tables start with a mode: 0 = fixed image, 1 = random image,
	// 2 and 3 = image chosen by the hour of the day.
	public static int[] resolveDigitDrawables(int clockIndex, boolean is24hour, int hour, int minutes)
	{
		// Returns eight drawable ids: slots 0 and 1 the hour digits, 2 and 3 the minute digits, 4
		// the colon, 5 the left, 6 the right and 7 the back decoration. Slots 5 to 7 keep 0
		// whenever their table row's mode or length matches no branch below.
		int[] drawables = new int[8];
		drawables[0] = 0;
		drawables[1] = 0;
		drawables[2] = 0;
		drawables[3] = 0;
		drawables[4] = 0;
		drawables[5] = 0;
		drawables[6] = 0;
		drawables[7] = 0;

		// Each digit value indexes its own image, since columns 0 to 9 of a clockDrawables row
		// hold digits 0 to 9. Example, hour 13 and minutes 7 in 24-hour mode: 13/10 = 1, 13%10 =
		// 3, 7/10 = 0, 7%10 = 7, giving the images for 1, 3, 0, 7. Every quotient and remainder
		// must stay between 0 and 9, which holds for hour 0 to 23 and minutes 0 to 59; a negative
		// value indexes out of bounds.
		if(is24hour)
		{
			drawables[0] = clockDrawables[clockIndex][hour / 10];
			drawables[1] = clockDrawables[clockIndex][hour % 10];
		}
		else
		{
			// hour % 12 maps both 0 and 12 to 0 and 13 to 1, so 13:07 shows 0, 1, 0, 7 and noon
			// shows 0, 0. The decoration bands below still use the unreduced hour argument.
			drawables[0] = clockDrawables[clockIndex][(hour % 12) / 10];
			drawables[1] = clockDrawables[clockIndex][(hour % 12) % 10];
		}
		drawables[2] = clockDrawables[clockIndex][minutes / 10];
		drawables[3] = clockDrawables[clockIndex][minutes % 10];
		// Column 10 is the colon image; column 11, the thumbnail, is not read here.
		drawables[4] = clockDrawables[clockIndex][10];
		
		// A row shorter than two entries has no image after its mode cell, so slot 5 stays 0. The
		// right and back blocks further down repeat this four-mode logic on their own tables.
		if(leftDrawables[clockIndex].length >= 2)
		{
			// Mode 0 takes column 1 whatever the time; each mode 0 row in the tables below has
			// exactly that one image.
			if(leftDrawables[clockIndex][0] == 0)
			{
				drawables[5] = leftDrawables[clockIndex][1];
			}
			else if(leftDrawables[clockIndex][0] == 1)
			{
				// The +1 moves the value returned by ExternalLinks.randomInt past the mode cell at
				// index 0. For a row like { 1, a, b, c } the call receives 3 and -1, and a return
				// of 0, 1 or 2 gives a, b or c.
				drawables[5] = leftDrawables[clockIndex][ExternalLinks.randomInt(leftDrawables[clockIndex].length -1, -1) + 1];
			}
			else if(leftDrawables[clockIndex][0] == 2)
			{
				// Mode 2 needs at least three images after the mode cell; a shorter row leaves
				// slot 5 at 0. Hours 0 to 5 and 19 onward take column 3, 6 to 15 take column 1, 16
				// to 18 take column 2. Example: hour 17 is above 15 but not above 18, so column 2.
				if(leftDrawables[clockIndex].length >= 4)
				{
					if(hour <= 5)
					{
						drawables[5] = leftDrawables[clockIndex][3];
					}
					else if(hour <= 15)
					{
						drawables[5] = leftDrawables[clockIndex][1];
					}
					else if(hour <= 18)
					{
						drawables[5] = leftDrawables[clockIndex][2];
					}
					else
					{
						drawables[5] = leftDrawables[clockIndex][3];
					}
				}
			}
			else if(leftDrawables[clockIndex][0] == 3)
			{
				// Mode 3 needs four images after the mode cell. Hours 0 to 4 and 22 onward take
				// column 4, 5 to 10 column 1, 11 to 17 column 2, 18 to 21 column 3; so hour 21
				// picks column 3 and hour 22 picks column 4.
				if(leftDrawables[clockIndex].length >= 5)
				{
					if(hour <= 4)
					{
						drawables[5] = leftDrawables[clockIndex][4];
					}
					else if(hour <= 10)
					{
						drawables[5] = leftDrawables[clockIndex][1];
					}
					else if(hour <= 17)
					{
						drawables[5] = leftDrawables[clockIndex][2];
					}
					else if(hour <= 21)
					{
						drawables[5] = leftDrawables[clockIndex][3];
					}
					else
					{
						drawables[5] = leftDrawables[clockIndex][4];
					}
				}
			}
		}
		
		// Right decoration, filled into slot 6 by the same mode rules as the left block.
		if(rightDrawables[clockIndex].length >= 2)
		{
			if(rightDrawables[clockIndex][0] == 0)
			{
				drawables[6] = rightDrawables[clockIndex][1];
			}
			else if(rightDrawables[clockIndex][0] == 1)
			{
				drawables[6] = rightDrawables[clockIndex][ExternalLinks.randomInt(rightDrawables[clockIndex].length -1, -1) + 1];
			}
			else if(rightDrawables[clockIndex][0] == 2)
			{
				// Same mode 2 hour bands and length check as the left block.
				if(rightDrawables[clockIndex].length >= 4)
				{
					if(hour <= 5)
					{
						drawables[6] = rightDrawables[clockIndex][3];
					}
					else if(hour <= 15)
					{
						drawables[6] = rightDrawables[clockIndex][1];
					}
					else if(hour <= 18)
					{
						drawables[6] = rightDrawables[clockIndex][2];
					}
					else
					{
						drawables[6] = rightDrawables[clockIndex][3];
					}
				}
			}
			else if(rightDrawables[clockIndex][0] == 3)
			{
				// Same mode 3 hour bands and length check as the left block.
				if(rightDrawables[clockIndex].length >= 5)
				{
					if(hour <= 4)
					{
						drawables[6] = rightDrawables[clockIndex][4];
					}
					else if(hour <= 10)
					{
						drawables[6] = rightDrawables[clockIndex][1];
					}
					else if(hour <= 17)
					{
						drawables[6] = rightDrawables[clockIndex][2];
					}
					else if(hour <= 21)
					{
						drawables[6] = rightDrawables[clockIndex][3];
					}
					else
					{
						drawables[6] = rightDrawables[clockIndex][4];
					}
				}
			}
		}

		// Back decoration for slot 7; every backDrawables row shown is mode 0, so in practice this
		// block copies column 1.
		if(backDrawables[clockIndex].length >= 2)
		{
			if(backDrawables[clockIndex][0] == 0)
			{
				drawables[7] = backDrawables[clockIndex][1];
			}
			else if(backDrawables[clockIndex][0] == 1)
			{
				drawables[7] = backDrawables[clockIndex][ExternalLinks.randomInt(backDrawables[clockIndex].length -1, -1) + 1];
			}
			else if(backDrawables[clockIndex][0] == 2)
			{
				if(backDrawables[clockIndex].length >= 4)
				{
					if(hour <= 5)
					{
						drawables[7] = backDrawables[clockIndex][3];
					}
					else if(hour <= 15)
					{
						drawables[7] = backDrawables[clockIndex][1];
					}
					else if(hour <= 18)
					{
						drawables[7] = backDrawables[clockIndex][2];
					}
					else
					{
						drawables[7] = backDrawables[clockIndex][3];
					}
				}
			}
			else if(backDrawables[clockIndex][0] == 3)
			{
				if(backDrawables[clockIndex].length >= 5)
				{
					if(hour <= 4)
					{
						drawables[7] = backDrawables[clockIndex][4];
					}
					else if(hour <= 10)
					{
						drawables[7] = backDrawables[clockIndex][1];
					}
					else if(hour <= 17)
					{
						drawables[7] = backDrawables[clockIndex][2];
					}
					else if(hour <= 21)
					{
						drawables[7] = backDrawables[clockIndex][3];
					}
					else
					{
						drawables[7] = backDrawables[clockIndex][4];
					}
				}
			}
		}

		// A new array is built on every call, so the caller may keep or change it without
		// affecting later calls.
		return drawables;
	}
	
	/**
	 * Row i holds three resource ids for wallpaper i, the one whose file names end in i + 1 (row 0
	 * holds the _001 images), in bg, livewall and thumbnail order. Its 30 rows match
	 * wallpaperStates and the pref_wallpaper_enable_ keys.
	 */
	public static final int[][] wallpaperDrawables = {
		{ R.drawable.bg_001, R.drawable.livewall_001, R.drawable.img_wall_thumb_001},
		{ R.drawable.bg_002, R.drawable.livewall_002, R.drawable.img_wall_thumb_002},
		{ R.drawable.bg_003, R.drawable.livewall_003, R.drawable.img_wall_thumb_003},
		{ R.drawable.bg_004, R.drawable.livewall_004, R.drawable.img_wall_thumb_004},
		{ R.drawable.bg_005, R.drawable.livewall_005, R.drawable.img_wall_thumb_005},
		{ R.drawable.bg_006, R.drawable.livewall_006, R.drawable.img_wall_thumb_006},
		{ R.drawable.bg_007, R.drawable.livewall_007, R.drawable.img_wall_thumb_007},
		{ R.drawable.bg_008, R.drawable.livewall_008, R.drawable.img_wall_thumb_008},
		{ R.drawable.bg_009, R.drawable.livewall_009, R.drawable.img_wall_thumb_009},
		{ R.drawable.bg_010, R.drawable.livewall_010, R.drawable.img_wall_thumb_010},
		{ R.drawable.bg_011, R.drawable.livewall_011, R.drawable.img_wall_thumb_011},
		{ R.drawable.bg_012, R.drawable.livewall_012, R.drawable.img_wall_thumb_012},
		{ R.drawable.bg_013, R.drawable.livewall_013, R.drawable.img_wall_thumb_013},
		{ R.drawable.bg_014, R.drawable.livewall_014, R.drawable.img_wall_thumb_014},
		{ R.drawable.bg_015, R.drawable.livewall_015, R.drawable.img_wall_thumb_015},
		{ R.drawable.bg_016, R.drawable.livewall_016, R.drawable.img_wall_thumb_016},
		{ R.drawable.bg_017, R.drawable.livewall_017, R.drawable.img_wall_thumb_017},
		{ R.drawable.bg_018, R.drawable.livewall_018, R.drawable.img_wall_thumb_018},
		{ R.drawable.bg_019, R.drawable.livewall_019, R.drawable.img_wall_thumb_019},
		{ R.drawable.bg_020, R.drawable.livewall_020, R.drawable.img_wall_thumb_020},
		{ R.drawable.bg_021, R.drawable.livewall_021, R.drawable.img_wall_thumb_021},
		{ R.drawable.bg_022, R.drawable.livewall_022, R.drawable.img_wall_thumb_022},
		{ R.drawable.bg_023, R.drawable.livewall_023, R.drawable.img_wall_thumb_023},
		{ R.drawable.bg_024, R.drawable.livewall_024, R.drawable.img_wall_thumb_024},
		{ R.drawable.bg_025, R.drawable.livewall_025, R.drawable.img_wall_thumb_025},
		{ R.drawable.bg_026, R.drawable.livewall_026, R.drawable.img_wall_thumb_026},
		{ R.drawable.bg_027, R.drawable.livewall_027, R.drawable.img_wall_thumb_027},
		{ R.drawable.bg_028, R.drawable.livewall_028, R.drawable.img_wall_thumb_028},
		{ R.drawable.bg_029, R.drawable.livewall_029, R.drawable.img_wall_thumb_029},
		{ R.drawable.bg_030, R.drawable.livewall_030, R.drawable.img_wall_thumb_030},
	};

	/**
	 * Row i is clock i, built from the images numbered i + 1. It has twelve columns: digits 0 to 9
	 * at their own index, the colon at 10 and a thumbnail at 11. Its 50 rows match clockStates and
	 * the three decoration tables, which resolveDigitDrawables indexes with the same clockIndex.
	 */
	public static final int[][] clockDrawables = {
		{ R.drawable.img_digital_001_0, R.drawable.img_digital_001_1, R.drawable.img_digital_001_2, R.drawable.img_digital_001_3, R.drawable.img_digital_001_4, R.drawable.img_digital_001_5, R.drawable.img_digital_001_6, R.drawable.img_digital_001_7, R.drawable.img_digital_001_8, R.drawable.img_digital_001_9, R.drawable.img_digital_001_colon, R.drawable.img_clock_thumb_001},
		{ R.drawable.img_digital_002_0, R.drawable.img_digital_002_1, R.drawable.img_digital_002_2, R.drawable.img_digital_002_3, R.drawable.img_digital_002_4, R.drawable.img_digital_002_5, R.drawable.img_digital_002_6, R.drawable.img_digital_002_7, R.drawable.img_digital_002_8, R.drawable.img_digital_002_9, R.drawable.img_digital_002_colon, R.drawable.img_clock_thumb_002},
		{ R.drawable.img_digital_003_0, R.drawable.img_digital_003_1, R.drawable.img_digital_003_2, R.drawable.img_digital_003_3, R.drawable.img_digital_003_4, R.drawable.img_digital_003_5, R.drawable.img_digital_003_6, R.drawable.img_digital_003_7, R.drawable.img_digital_003_8, R.drawable.img_digital_003_9, R.drawable.img_digital_003_colon, R.drawable.img_clock_thumb_003},
		{ R.drawable.img_digital_004_0, R.drawable.img_digital_004_1, R.drawable.img_digital_004_2, R.drawable.img_digital_004_3, R.drawable.img_digital_004_4, R.drawable.img_digital_004_5, R.drawable.img_digital_004_6, R.drawable.img_digital_004_7, R.drawable.img_digital_004_8, R.drawable.img_digital_004_9, R.drawable.img_digital_004_colon, R.drawable.img_clock_thumb_004},
		{ R.drawable.img_digital_005_0, R.drawable.img_digital_005_1, R.drawable.img_digital_005_2, R.drawable.img_digital_005_3, R.drawable.img_digital_005_4, R.drawable.img_digital_005_5, R.drawable.img_digital_005_6, R.drawable.img_digital_005_7, R.drawable.img_digital_005_8, R.drawable.img_digital_005_9, R.drawable.img_digital_005_colon, R.drawable.img_clock_thumb_005},
		{ R.drawable.img_digital_006_0, R.drawable.img_digital_006_1, R.drawable.img_digital_006_2, R.drawable.img_digital_006_3, R.drawable.img_digital_006_4, R.drawable.img_digital_006_5, R.drawable.img_digital_006_6, R.drawable.img_digital_006_7, R.drawable.img_digital_006_8, R.drawable.img_digital_006_9, R.drawable.img_digital_006_colon, R.drawable.img_clock_thumb_006},
		{ R.drawable.img_digital_007_0, R.drawable.img_digital_007_1, R.drawable.img_digital_007_2, R.drawable.img_digital_007_3, R.drawable.img_digital_007_4, R.drawable.img_digital_007_5, R.drawable.img_digital_007_6, R.drawable.img_digital_007_7, R.drawable.img_digital_007_8, R.drawable.img_digital_007_9, R.drawable.img_digital_007_colon, R.drawable.img_clock_thumb_007},
		{ R.drawable.img_digital_008_0, R.drawable.img_digital_008_1, R.drawable.img_digital_008_2, R.drawable.img_digital_008_3, R.drawable.img_digital_008_4, R.drawable.img_digital_008_5, R.drawable.img_digital_008_6, R.drawable.img_digital_008_7, R.drawable.img_digital_008_8, R.drawable.img_digital_008_9, R.drawable.img_digital_008_colon, R.drawable.img_clock_thumb_008},
		{ R.drawable.img_digital_009_0, R.drawable.img_digital_009_1, R.drawable.img_digital_009_2, R.drawable.img_digital_009_3, R.drawable.img_digital_009_4, R.drawable.img_digital_009_5, R.drawable.img_digital_009_6, R.drawable.img_digital_009_7, R.drawable.img_digital_009_8, R.drawable.img_digital_009_9, R.drawable.img_digital_009_colon, R.drawable.img_clock_thumb_009},
		{ R.drawable.img_digital_010_0, R.drawable.img_digital_010_1, R.drawable.img_digital_010_2, R.drawable.img_digital_010_3, R.drawable.img_digital_010_4, R.drawable.img_digital_010_5, R.drawable.img_digital_010_6, R.drawable.img_digital_010_7, R.drawable.img_digital_010_8, R.drawable.img_digital_010_9, R.drawable.img_digital_010_colon, R.drawable.img_clock_thumb_010},
		{ R.drawable.img_digital_011_0, R.drawable.img_digital_011_1, R.drawable.img_digital_011_2, R.drawable.img_digital_011_3, R.drawable.img_digital_011_4, R.drawable.img_digital_011_5, R.drawable.img_digital_011_6, R.drawable.img_digital_011_7, R.drawable.img_digital_011_8, R.drawable.img_digital_011_9, R.drawable.img_digital_011_colon, R.drawable.img_clock_thumb_011},
		{ R.drawable.img_digital_012_0, R.drawable.img_digital_012_1, R.drawable.img_digital_012_2, R.drawable.img_digital_012_3, R.drawable.img_digital_012_4, R.drawable.img_digital_012_5, R.drawable.img_digital_012_6, R.drawable.img_digital_012_7, R.drawable.img_digital_012_8, R.drawable.img_digital_012_9, R.drawable.img_digital_012_colon, R.drawable.img_clock_thumb_012},
		{ R.drawable.img_digital_013_0, R.drawable.img_digital_013_1, R.drawable.img_digital_013_2, R.drawable.img_digital_013_3, R.drawable.img_digital_013_4, R.drawable.img_digital_013_5, R.drawable.img_digital_013_6, R.drawable.img_digital_013_7, R.drawable.img_digital_013_8, R.drawable.img_digital_013_9, R.drawable.img_digital_013_colon, R.drawable.img_clock_thumb_013},
		{ R.drawable.img_digital_014_0, R.drawable.img_digital_014_1, R.drawable.img_digital_014_2, R.drawable.img_digital_014_3, R.drawable.img_digital_014_4, R.drawable.img_digital_014_5, R.drawable.img_digital_014_6, R.drawable.img_digital_014_7, R.drawable.img_digital_014_8, R.drawable.img_digital_014_9, R.drawable.img_digital_014_colon, R.drawable.img_clock_thumb_014},
		{ R.drawable.img_digital_015_0, R.drawable.img_digital_015_1, R.drawable.img_digital_015_2, R.drawable.img_digital_015_3, R.drawable.img_digital_015_4, R.drawable.img_digital_015_5, R.drawable.img_digital_015_6, R.drawable.img_digital_015_7, R.drawable.img_digital_015_8, R.drawable.img_digital_015_9, R.drawable.img_digital_015_colon, R.drawable.img_clock_thumb_015},
		{ R.drawable.img_digital_016_0, R.drawable.img_digital_016_1, R.drawable.img_digital_016_2, R.drawable.img_digital_016_3, R.drawable.img_digital_016_4, R.drawable.img_digital_016_5, R.drawable.img_digital_016_6, R.drawable.img_digital_016_7, R.drawable.img_digital_016_8, R.drawable.img_digital_016_9, R.drawable.img_digital_016_colon, R.drawable.img_clock_thumb_016},
		{ R.drawable.img_digital_017_0, R.drawable.img_digital_017_1, R.drawable.img_digital_017_2, R.drawable.img_digital_017_3, R.drawable.img_digital_017_4, R.drawable.img_digital_017_5, R.drawable.img_digital_017_6, R.drawable.img_digital_017_7, R.drawable.img_digital_017_8, R.drawable.img_digital_017_9, R.drawable.img_digital_017_colon, R.drawable.img_clock_thumb_017},
		{ R.drawable.img_digital_018_0, R.drawable.img_digital_018_1, R.drawable.img_digital_018_2, R.drawable.img_digital_018_3, R.drawable.img_digital_018_4, R.drawable.img_digital_018_5, R.drawable.img_digital_018_6, R.drawable.img_digital_018_7, R.drawable.img_digital_018_8, R.drawable.img_digital_018_9, R.drawable.img_digital_018_colon, R.drawable.img_clock_thumb_018},
		{ R.drawable.img_digital_019_0, R.drawable.img_digital_019_1, R.drawable.img_digital_019_2, R.drawable.img_digital_019_3, R.drawable.img_digital_019_4, R.drawable.img_digital_019_5, R.drawable.img_digital_019_6, R.drawable.img_digital_019_7, R.drawable.img_digital_019_8, R.drawable.img_digital_019_9, R.drawable.img_digital_019_colon, R.drawable.img_clock_thumb_019},
		{ R.drawable.img_digital_020_0, R.drawable.img_digital_020_1, R.drawable.img_digital_020_2, R.drawable.img_digital_020_3, R.drawable.img_digital_020_4, R.drawable.img_digital_020_5, R.drawable.img_digital_020_6, R.drawable.img_digital_020_7, R.drawable.img_digital_020_8, R.drawable.img_digital_020_9, R.drawable.img_digital_020_colon, R.drawable.img_clock_thumb_020},
		{ R.drawable.img_digital_021_0, R.drawable.img_digital_021_1, R.drawable.img_digital_021_2, R.drawable.img_digital_021_3, R.drawable.img_digital_021_4, R.drawable.img_digital_021_5, R.drawable.img_digital_021_6, R.drawable.img_digital_021_7, R.drawable.img_digital_021_8, R.drawable.img_digital_021_9, R.drawable.img_digital_021_colon, R.drawable.img_clock_thumb_021},
		{ R.drawable.img_digital_022_0, R.drawable.img_digital_022_1, R.drawable.img_digital_022_2, R.drawable.img_digital_022_3, R.drawable.img_digital_022_4, R.drawable.img_digital_022_5, R.drawable.img_digital_022_6, R.drawable.img_digital_022_7, R.drawable.img_digital_022_8, R.drawable.img_digital_022_9, R.drawable.img_digital_022_colon, R.drawable.img_clock_thumb_022},
		{ R.drawable.img_digital_023_0, R.drawable.img_digital_023_1, R.drawable.img_digital_023_2, R.drawable.img_digital_023_3, R.drawable.img_digital_023_4, R.drawable.img_digital_023_5, R.drawable.img_digital_023_6, R.drawable.img_digital_023_7, R.drawable.img_digital_023_8, R.drawable.img_digital_023_9, R.drawable.img_digital_023_colon, R.drawable.img_clock_thumb_023},
		{ R.drawable.img_digital_024_0, R.drawable.img_digital_024_1, R.drawable.img_digital_024_2, R.drawable.img_digital_024_3, R.drawable.img_digital_024_4, R.drawable.img_digital_024_5, R.drawable.img_digital_024_6, R.drawable.img_digital_024_7, R.drawable.img_digital_024_8, R.drawable.img_digital_024_9, R.drawable.img_digital_024_colon, R.drawable.img_clock_thumb_024},
		{ R.drawable.img_digital_025_0, R.drawable.img_digital_025_1, R.drawable.img_digital_025_2, R.drawable.img_digital_025_3, R.drawable.img_digital_025_4, R.drawable.img_digital_025_5, R.drawable.img_digital_025_6, R.drawable.img_digital_025_7, R.drawable.img_digital_025_8, R.drawable.img_digital_025_9, R.drawable.img_digital_025_colon, R.drawable.img_clock_thumb_025},
		{ R.drawable.img_digital_026_0, R.drawable.img_digital_026_1, R.drawable.img_digital_026_2, R.drawable.img_digital_026_3, R.drawable.img_digital_026_4, R.drawable.img_digital_026_5, R.drawable.img_digital_026_6, R.drawable.img_digital_026_7, R.drawable.img_digital_026_8, R.drawable.img_digital_026_9, R.drawable.img_digital_026_colon, R.drawable.img_clock_thumb_026},
		{ R.drawable.img_digital_027_0, R.drawable.img_digital_027_1, R.drawable.img_digital_027_2, R.drawable.img_digital_027_3, R.drawable.img_digital_027_4, R.drawable.img_digital_027_5, R.drawable.img_digital_027_6, R.drawable.img_digital_027_7, R.drawable.img_digital_027_8, R.drawable.img_digital_027_9, R.drawable.img_digital_027_colon, R.drawable.img_clock_thumb_027},
		{ R.drawable.img_digital_028_0, R.drawable.img_digital_028_1, R.drawable.img_digital_028_2, R.drawable.img_digital_028_3, R.drawable.img_digital_028_4, R.drawable.img_digital_028_5, R.drawable.img_digital_028_6, R.drawable.img_digital_028_7, R.drawable.img_digital_028_8, R.drawable.img_digital_028_9, R.drawable.img_digital_028_colon, R.drawable.img_clock_thumb_028},
		{ R.drawable.img_digital_029_0, R.drawable.img_digital_029_1, R.drawable.img_digital_029_2, R.drawable.img_digital_029_3, R.drawable.img_digital_029_4, R.drawable.img_digital_029_5, R.drawable.img_digital_029_6, R.drawable.img_digital_029_7, R.drawable.img_digital_029_8, R.drawable.img_digital_029_9, R.drawable.img_digital_029_colon, R.drawable.img_clock_thumb_029},
		{ R.drawable.img_digital_030_0, R.drawable.img_digital_030_1, R.drawable.img_digital_030_2, R.drawable.img_digital_030_3, R.drawable.img_digital_030_4, R.drawable.img_digital_030_5, R.drawable.img_digital_030_6, R.drawable.img_digital_030_7, R.drawable.img_digital_030_8, R.drawable.img_digital_030_9, R.drawable.img_digital_030_colon, R.drawable.img_clock_thumb_030},
		{ R.drawable.img_digital_031_0, R.drawable.img_digital_031_1, R.drawable.img_digital_031_2, R.drawable.img_digital_031_3, R.drawable.img_digital_031_4, R.drawable.img_digital_031_5, R.drawable.img_digital_031_6, R.drawable.img_digital_031_7, R.drawable.img_digital_031_8, R.drawable.img_digital_031_9, R.drawable.img_digital_031_colon, R.drawable.img_clock_thumb_031},
		{ R.drawable.img_digital_032_0, R.drawable.img_digital_032_1, R.drawable.img_digital_032_2, R.drawable.img_digital_032_3, R.drawable.img_digital_032_4, R.drawable.img_digital_032_5, R.drawable.img_digital_032_6, R.drawable.img_digital_032_7, R.drawable.img_digital_032_8, R.drawable.img_digital_032_9, R.drawable.img_digital_032_colon, R.drawable.img_clock_thumb_032},
		{ R.drawable.img_digital_033_0, R.drawable.img_digital_033_1, R.drawable.img_digital_033_2, R.drawable.img_digital_033_3, R.drawable.img_digital_033_4, R.drawable.img_digital_033_5, R.drawable.img_digital_033_6, R.drawable.img_digital_033_7, R.drawable.img_digital_033_8, R.drawable.img_digital_033_9, R.drawable.img_digital_033_colon, R.drawable.img_clock_thumb_033},
		{ R.drawable.img_digital_034_0, R.drawable.img_digital_034_1, R.drawable.img_digital_034_2, R.drawable.img_digital_034_3, R.drawable.img_digital_034_4, R.drawable.img_digital_034_5, R.drawable.img_digital_034_6, R.drawable.img_digital_034_7, R.drawable.img_digital_034_8, R.drawable.img_digital_034_9, R.drawable.img_digital_034_colon, R.drawable.img_clock_thumb_034},
		{ R.drawable.img_digital_035_0, R.drawable.img_digital_035_1, R.drawable.img_digital_035_2, R.drawable.img_digital_035_3, R.drawable.img_digital_035_4, R.drawable.img_digital_035_5, R.drawable.img_digital_035_6, R.drawable.img_digital_035_7, R.drawable.img_digital_035_8, R.drawable.img_digital_035_9, R.drawable.img_digital_035_colon, R.drawable.img_clock_thumb_035},
		{ R.drawable.img_digital_036_0, R.drawable.img_digital_036_1, R.drawable.img_digital_036_2, R.drawable.img_digital_036_3, R.drawable.img_digital_036_4, R.drawable.img_digital_036_5, R.drawable.img_digital_036_6, R.drawable.img_digital_036_7, R.drawable.img_digital_036_8, R.drawable.img_digital_036_9, R.drawable.img_digital_036_colon, R.drawable.img_clock_thumb_036},
		{ R.drawable.img_digital_037_0, R.drawable.img_digital_037_1, R.drawable.img_digital_037_2, R.drawable.img_digital_037_3, R.drawable.img_digital_037_4, R.drawable.img_digital_037_5, R.drawable.img_digital_037_6, R.drawable.img_digital_037_7, R.drawable.img_digital_037_8, R.drawable.img_digital_037_9, R.drawable.img_digital_037_colon, R.drawable.img_clock_thumb_037},
		{ R.drawable.img_digital_038_0, R.drawable.img_digital_038_1, R.drawable.img_digital_038_2, R.drawable.img_digital_038_3, R.drawable.img_digital_038_4, R.drawable.img_digital_038_5, R.drawable.img_digital_038_6, R.drawable.img_digital_038_7, R.drawable.img_digital_038_8, R.drawable.img_digital_038_9, R.drawable.img_digital_038_colon, R.drawable.img_clock_thumb_038},
		{ R.drawable.img_digital_039_0, R.drawable.img_digital_039_1, R.drawable.img_digital_039_2, R.drawable.img_digital_039_3, R.drawable.img_digital_039_4, R.drawable.img_digital_039_5, R.drawable.img_digital_039_6, R.drawable.img_digital_039_7, R.drawable.img_digital_039_8, R.drawable.img_digital_039_9, R.drawable.img_digital_039_colon, R.drawable.img_clock_thumb_039},
		{ R.drawable.img_digital_040_0, R.drawable.img_digital_040_1, R.drawable.img_digital_040_2, R.drawable.img_digital_040_3, R.drawable.img_digital_040_4, R.drawable.img_digital_040_5, R.drawable.img_digital_040_6, R.drawable.img_digital_040_7, R.drawable.img_digital_040_8, R.drawable.img_digital_040_9, R.drawable.img_digital_040_colon, R.drawable.img_clock_thumb_040},
		{ R.drawable.img_digital_041_0, R.drawable.img_digital_041_1, R.drawable.img_digital_041_2, R.drawable.img_digital_041_3, R.drawable.img_digital_041_4, R.drawable.img_digital_041_5, R.drawable.img_digital_041_6, R.drawable.img_digital_041_7, R.drawable.img_digital_041_8, R.drawable.img_digital_041_9, R.drawable.img_digital_041_colon, R.drawable.img_clock_thumb_041},
		{ R.drawable.img_digital_042_0, R.drawable.img_digital_042_1, R.drawable.img_digital_042_2, R.drawable.img_digital_042_3, R.drawable.img_digital_042_4, R.drawable.img_digital_042_5, R.drawable.img_digital_042_6, R.drawable.img_digital_042_7, R.drawable.img_digital_042_8, R.drawable.img_digital_042_9, R.drawable.img_digital_042_colon, R.drawable.img_clock_thumb_042},
		{ R.drawable.img_digital_043_0, R.drawable.img_digital_043_1, R.drawable.img_digital_043_2, R.drawable.img_digital_043_3, R.drawable.img_digital_043_4, R.drawable.img_digital_043_5, R.drawable.img_digital_043_6, R.drawable.img_digital_043_7, R.drawable.img_digital_043_8, R.drawable.img_digital_043_9, R.drawable.img_digital_043_colon, R.drawable.img_clock_thumb_043},
		{ R.drawable.img_digital_044_0, R.drawable.img_digital_044_1, R.drawable.img_digital_044_2, R.drawable.img_digital_044_3, R.drawable.img_digital_044_4, R.drawable.img_digital_044_5, R.drawable.img_digital_044_6, R.drawable.img_digital_044_7, R.drawable.img_digital_044_8, R.drawable.img_digital_044_9, R.drawable.img_digital_044_colon, R.drawable.img_clock_thumb_044},
		{ R.drawable.img_digital_045_0, R.drawable.img_digital_045_1, R.drawable.img_digital_045_2, R.drawable.img_digital_045_3, R.drawable.img_digital_045_4, R.drawable.img_digital_045_5, R.drawable.img_digital_045_6, R.drawable.img_digital_045_7, R.drawable.img_digital_045_8, R.drawable.img_digital_045_9, R.drawable.img_digital_045_colon, R.drawable.img_clock_thumb_045},
		{ R.drawable.img_digital_046_0, R.drawable.img_digital_046_1, R.drawable.img_digital_046_2, R.drawable.img_digital_046_3, R.drawable.img_digital_046_4, R.drawable.img_digital_046_5, R.drawable.img_digital_046_6, R.drawable.img_digital_046_7, R.drawable.img_digital_046_8, R.drawable.img_digital_046_9, R.drawable.img_digital_046_colon, R.drawable.img_clock_thumb_046},
		{ R.drawable.img_digital_047_0, R.drawable.img_digital_047_1, R.drawable.img_digital_047_2, R.drawable.img_digital_047_3, R.drawable.img_digital_047_4, R.drawable.img_digital_047_5, R.drawable.img_digital_047_6, R.drawable.img_digital_047_7, R.drawable.img_digital_047_8, R.drawable.img_digital_047_9, R.drawable.img_digital_047_colon, R.drawable.img_clock_thumb_047},
		{ R.drawable.img_digital_048_0, R.drawable.img_digital_048_1, R.drawable.img_digital_048_2, R.drawable.img_digital_048_3, R.drawable.img_digital_048_4, R.drawable.img_digital_048_5, R.drawable.img_digital_048_6, R.drawable.img_digital_048_7, R.drawable.img_digital_048_8, R.drawable.img_digital_048_9, R.drawable.img_digital_048_colon, R.drawable.img_clock_thumb_048},
		{ R.drawable.img_digital_049_0, R.drawable.img_digital_049_1, R.drawable.img_digital_049_2, R.drawable.img_digital_049_3, R.drawable.img_digital_049_4, R.drawable.img_digital_049_5, R.drawable.img_digital_049_6, R.drawable.img_digital_049_7, R.drawable.img_digital_049_8, R.drawable.img_digital_049_9, R.drawable.img_digital_049_colon, R.drawable.img_clock_thumb_049},
		{ R.drawable.img_digital_050_0, R.drawable.img_digital_050_1, R.drawable.img_digital_050_2, R.drawable.img_digital_050_3, R.drawable.img_digital_050_4, R.drawable.img_digital_050_5, R.drawable.img_digital_050_6, R.drawable.img_digital_050_7, R.drawable.img_digital_050_8, R.drawable.img_digital_050_9, R.drawable.img_digital_050_colon, R.drawable.img_clock_thumb_050},
	};

	/**
	 * Each row starts with the mode read by resolveDigitDrawables, followed by the image ids that
	 * mode chooses from; every back row is mode 0 with a single image.
	 */
	public static final int[][] backDrawables = {
		{ 0, R.drawable.img_digital_001_back },
		{ 0, R.drawable.img_digital_002_back },
		{ 0, R.drawable.img_digital_003_back },
		{ 0, R.drawable.img_digital_004_back },
		{ 0, R.drawable.img_digital_005_back },
		{ 0, R.drawable.img_digital_006_back },
		{ 0, R.drawable.img_digital_007_back },
		{ 0, R.drawable.img_digital_008_back },
		{ 0, R.drawable.img_digital_009_back },
		{ 0, R.drawable.img_digital_010_back },
		{ 0, R.drawable.img_digital_011_back },
		{ 0, R.drawable.img_digital_012_back },
		{ 0, R.drawable.img_digital_013_back },
		{ 0, R.drawable.img_digital_014_back },
		{ 0, R.drawable.img_digital_015_back },
		{ 0, R.drawable.img_digital_016_back },
		{ 0, R.drawable.img_digital_017_back },
		{ 0, R.drawable.img_digital_018_back },
		{ 0, R.drawable.img_digital_019_back },
		{ 0, R.drawable.img_digital_020_back },
		{ 0, R.drawable.img_digital_021_back },
		{ 0, R.drawable.img_digital_022_back },
		{ 0, R.drawable.img_digital_023_back },
		{ 0, R.drawable.img_digital_024_back },
		{ 0, R.drawable.img_digital_025_back },
		{ 0, R.drawable.img_digital_026_back },
		{ 0, R.drawable.img_digital_027_back },
		{ 0, R.drawable.img_digital_028_back },
		{ 0, R.drawable.img_digital_029_back },
		{ 0, R.drawable.img_digital_030_back },
		{ 0, R.drawable.img_digital_031_back },
		{ 0, R.drawable.img_digital_032_back },
		{ 0, R.drawable.img_digital_033_back },
		{ 0, R.drawable.img_digital_034_back },
		{ 0, R.drawable.img_digital_035_back },
		{ 0, R.drawable.img_digital_036_back },
		{ 0, R.drawable.img_digital_037_back },
		{ 0, R.drawable.img_digital_038_back },
		{ 0, R.drawable.img_digital_039_back },
		{ 0, R.drawable.img_digital_040_back },
		{ 0, R.drawable.img_digital_041_back },
		{ 0, R.drawable.img_digital_042_back },
		{ 0, R.drawable.img_digital_043_back },
		{ 0, R.drawable.img_digital_044_back },
		{ 0, R.drawable.img_digital_045_back },
		{ 0, R.drawable.img_digital_046_back },
		{ 0, R.drawable.img_digital_047_back },
		{ 0, R.drawable.img_digital_048_back },
		{ 0, R.drawable.img_digital_049_back },
		{ 0, R.drawable.img_digital_050_back },
	};

	/**
	 * Rows 6, 7 and 8 (the _007 to _009 images) are mode 1 with three images, row 14 is mode 1
	 * with five and row 17 is mode 1 with four; all others are mode 0. The range handed to
	 * randomInt comes from the row length, so a mode 1 row can grow without code changes.
	 */
	public static final int[][] leftDrawables = {
		{ 0, R.drawable.img_digital_001_left },
		{ 0, R.drawable.img_digital_002_left },
		{ 0, R.drawable.img_digital_003_left },
		{ 0, R.drawable.img_digital_004_left },
		{ 0, R.drawable.img_digital_005_left },
		{ 0, R.drawable.img_digital_006_left },
		{ 1, R.drawable.img_digital_007_left, R.drawable.img_digital_007_left_02, R.drawable.img_digital_007_left_03 },
		{ 1, R.drawable.img_digital_008_left, R.drawable.img_digital_008_left_02, R.drawable.img_digital_008_left_03 },
		{ 1, R.drawable.img_digital_009_left, R.drawable.img_digital_009_left_02, R.drawable.img_digital_009_left_03 },
		{ 0, R.drawable.img_digital_010_left },
		{ 0, R.drawable.img_digital_011_left },
		{ 0, R.drawable.img_digital_012_left },
		{ 0, R.drawable.img_digital_013_left },
		{ 0, R.drawable.img_digital_014_left },
		{ 1, R.drawable.img_digital_015_left, R.drawable.img_digital_015_left_02, R.drawable.img_digital_015_left_03, R.drawable.img_digital_015_left_04, R.drawable.img_digital_015_left_05 },
		{ 0, R.drawable.img_digital_016_left },
		{ 0, R.drawable.img_digital_017_left },
		{ 1, R.drawable.img_digital_018_left, R.drawable.img_digital_018_left_02, R.drawable.img_digital_018_left_03, R.drawable.img_digital_018_left_04 },
		{ 0, R.drawable.img_digital_019_left },
		{ 0, R.drawable.img_digital_020_left },
		{ 0, R.drawable.img_digital_021_left },
		{ 0, R.drawable.img_digital_022_left },
		{ 0, R.drawable.img_digital_023_left },
		{ 0, R.drawable.img_digital_024_left },
		{ 0, R.drawable.img_digital_025_left },
		{ 0, R.drawable.img_digital_026_left },
		{ 0, R.drawable.img_digital_027_left },
		{ 0, R.drawable.img_digital_028_left },
		{ 0, R.drawable.img_digital_029_left },
		{ 0, R.drawable.img_digital_030_left },
		{ 0, R.drawable.img_digital_031_left },
		{ 0, R.drawable.img_digital_032_left },
		{ 0, R.drawable.img_digital_033_left },
		{ 0, R.drawable.img_digital_034_left },
		{ 0, R.drawable.img_digital_035_left },
		{ 0, R.drawable.img_digital_036_left },
		{ 0, R.drawable.img_digital_037_left },
		{ 0, R.drawable.img_digital_038_left },
		{ 0, R.drawable.img_digital_039_left },
		{ 0, R.drawable.img_digital_040_left },
		{ 0, R.drawable.img_digital_041_left },
		{ 0, R.drawable.img_digital_042_left },
		{ 0, R.drawable.img_digital_043_left },
		{ 0, R.drawable.img_digital_044_left },
		{ 0, R.drawable.img_digital_045_left },
		{ 0, R.drawable.img_digital_046_left },
		{ 0, R.drawable.img_digital_047_left },
		{ 0, R.drawable.img_digital_048_left },
		{ 0, R.drawable.img_digital_049_left },
		{ 0, R.drawable.img_digital_050_left },
	};

	/**
	 * Rows 5, 7 and 8 are mode 1 with three images, row 15 with five, row 16 with four and row 23
	 * with a single image; all others are mode 0 with one image.
	 */
	public static final int[][] rightDrawables = {
		{ 0, R.drawable.img_digital_001_right },
		{ 0, R.drawable.img_digital_002_right },
		{ 0, R.drawable.img_digital_003_right },
		{ 0, R.drawable.img_digital_004_right },
		{ 0, R.drawable.img_digital_005_right },
		{ 1, R.drawable.img_digital_006_right, R.drawable.img_digital_006_right_02, R.drawable.img_digital_006_right_03 },
		{ 0, R.drawable.img_digital_007_right },
		{ 1, R.drawable.img_digital_008_right, R.drawable.img_digital_008_right_02, R.drawable.img_digital_008_right_03 },
		{ 1, R.drawable.img_digital_009_right, R.drawable.img_digital_009_right_02, R.drawable.img_digital_009_right_03 },
		{ 0, R.drawable.img_digital_010_right },
		{ 0, R.drawable.img_digital_011_right },
		{ 0, R.drawable.img_digital_012_right },
		{ 0, R.drawable.img_digital_013_right },
		{ 0, R.drawable.img_digital_014_right },
		{ 0, R.drawable.img_digital_015_right },
		{ 1, R.drawable.img_digital_016_right, R.drawable.img_digital_016_right_02, R.drawable.img_digital_016_right_03, R.drawable.img_digital_016_right_04, R.drawable.img_digital_016_right_05 },
		{ 1, R.drawable.img_digital_017_right, R.drawable.img_digital_017_right_02, R.drawable.img_digital_017_right_03, R.drawable.img_digital_017_right_04 },
		{ 0, R.drawable.img_digital_018_right },
		{ 0, R.drawable.img_digital_019_right },
		{ 0, R.drawable.img_digital_020_right },
		{ 0, R.drawable.img_digital_021_right },
		{ 0, R.drawable.img_digital_022_right },
		{ 0, R.drawable.img_digital_023_right },
		{ 1, R.drawable.img_digital_024_right, R.drawable.img_digital_024_right_02 }, 
		{ 0, R.drawable.img_digital_025_right },
		{ 0, R.drawable.img_digital_026_right },
		{ 0, R.drawable.img_digital_027_right },
		{ 0, R.drawable.img_digital_028_right },
		{ 0, R.drawable.img_digital_029_right },
		{ 0, R.drawable.img_digital_030_right },
		{ 0, R.drawable.img_digital_031_right },
		{ 0, R.drawable.img_digital_032_right },
		{ 0, R.drawable.img_digital_033_right },
		{ 0, R.drawable.img_digital_034_right },
		{ 0, R.drawable.img_digital_035_right },
		{ 0, R.drawable.img_digital_036_right },
		{ 0, R.drawable.img_digital_037_right },
		{ 0, R.drawable.img_digital_038_right },
		{ 0, R.drawable.img_digital_039_right },
		{ 0, R.drawable.img_digital_040_right },
		{ 0, R.drawable.img_digital_041_right },
		{ 0, R.drawable.img_digital_042_right },
		{ 0, R.drawable.img_digital_043_right },
		{ 0, R.drawable.img_digital_044_right },
		{ 0, R.drawable.img_digital_045_right },
		{ 0, R.drawable.img_digital_046_right },
		{ 0, R.drawable.img_digital_047_right },
		{ 0, R.drawable.img_digital_048_right },
		{ 0, R.drawable.img_digital_049_right },
		{ 0, R.drawable.img_digital_050_right },
	};

	/**
	 * Outcome of selectRandom. type is 1 for a clock and 2 for a wallpaper and is filled in even
	 * on a miss. index is a row into the matching tables and stays -1 while selected is false.
	 */
	public static class SelectionResult
	{
		public boolean selected = false;
		public int type = 0;
		public int index = -1;
	}

	/**
	 * Draws an integer 0 to 729 and maps it through ten-wide bands onto clocks 2 to 49. The first
	 * band, 0 to 10, holds eleven values, so clock 2 gets 11/730 and each other clock 10/730.
	 * Example: 123 is above 120 but not above 130, so clock 14. Clocks 0 and 1 are never returned.
	 */
	private int pickRandomClockIndex()
	{
		// Math.random() is below 1, so the truncated product runs from 0 to 729 inclusive.
		int randvalue = (int) (Math.random() * 730.0f);
		if(randvalue <= 10)
		{
			return 2;
		}
		else if(randvalue <= 20)
		{
			return 3;
		}
		else if(randvalue <= 30)
		{
			return 4;
		}
		else if(randvalue <= 40)
		{
			return 5;
		}
		else if(randvalue <= 50)
		{
			return 6;
		}
		else if(randvalue <= 60)
		{
			return 7;
		}
		else if(randvalue <= 70)
		{
			return 8;
		}
		else if(randvalue <= 80)
		{
			return 9;
		}
		else if(randvalue <= 90)
		{
			return 10;
		}
		else if(randvalue <= 100)
		{
			return 11;
		}
		else if(randvalue <= 110)
		{
			return 12;
		}
		else if(randvalue <= 120)
		{
			return 13;
		}
		else if(randvalue <= 130)
		{
			return 14;
		}
		else if(randvalue <= 140)
		{
			return 15;
		}
		else if(randvalue <= 150)
		{
			return 16;
		}
		else if(randvalue <= 160)
		{
			return 17;
		}
		else if(randvalue <= 170)
		{
			return 18;
		}
		else if(randvalue <= 180)
		{
			return 19;
		}
		else if(randvalue <= 190)
		{
			return 20;
		}
		else if(randvalue <= 200)
		{
			return 21;
		}
		else if(randvalue <= 210)
		{
			return 22;
		}
		else if(randvalue <= 220)
		{
			return 23;
		}
		else if(randvalue <= 230)
		{
			return 24;
		}
		else if(randvalue <= 240)
		{
			return 25;
		}
		else if(randvalue <= 250)
		{
			return 26;
		}
		else if(randvalue <= 260)
		{
			return 27;
		}
		else if(randvalue <= 270)
		{
			return 28;
		}
		else if(randvalue <= 280)
		{
			return 29;
		}
		else if(randvalue <= 290)
		{
			return 30;
		}
		else if(randvalue <= 300)
		{
			return 31;
		}
		else if(randvalue <= 310)
		{
			return 32;
		}
		else if(randvalue <= 320)
		{
			return 33;
		}
		else if(randvalue <= 330)
		{
			return 34;
		}
		else if(randvalue <= 340)
		{
			return 35;
		}
		else if(randvalue <= 350)
		{
			return 36;
		}
		else if(randvalue <= 360)
		{
			return 37;
		}
		else if(randvalue <= 370)
		{
			return 38;
		}
		else if(randvalue <= 380)
		{
			return 39;
		}
		else if(randvalue <= 390)
		{
			return 40;
		}
		else if(randvalue <= 400)
		{
			return 41;
		}
		else if(randvalue <= 410)
		{
			return 42;
		}
		else if(randvalue <= 420)
		{
			return 43;
		}
		else if(randvalue <= 430)
		{
			return 44;
		}
		else if(randvalue <= 440)
		{
			return 45;
		}
		else if(randvalue <= 450)
		{
			return 46;
		}
		else if(randvalue <= 460)
		{
			return 47;
		}
		else if(randvalue <= 470)
		{
			return 48;
		}
		else if(randvalue <= 480)
		{
			return 49;
		}
		else
		{
			// Values 481 to 729, 249 of the 730 or about 34 percent, end here. selectRandom treats
			// -1 as a miss because it only accepts values of 2 or more.
			return -1;
		}
	}

	/**
	 * Collects every clock whose enabled flag is false, 0 and 1 included if they are off, and
	 * returns one of them with equal chance; returns -1 when all 50 are enabled.
	 */
	private int findUnusedClock()
	{
		List<Integer> idlist = new ArrayList<Integer>();
		for(int i = 0; i < 50; i++)
		{
			if(clockStates[i].enabled == false)
			{
				idlist.add(i);
			}
		}
		int size = idlist.size();	
		if(size == 0)
		{
			return -1;
		}
		else
		{
			// Math.random() is below 1, so the product stays below size and the list index is in
			// range: with 3 unused clocks, 0.99 * 3 = 2.97 truncates to 2.
			return idlist.get((int) (Math.random() * size));
		}
	}

	/**
	 * Same banding over 0 to 499 for wallpapers 2 to 29. Wallpaper 2 gets 11/500, each other
	 * wallpaper 10/500, and values 281 to 499, 219 of 500, return -1 as a miss.
	 */
	private int pickRandomWallpaperIndex()
	{
		int randvalue = (int) (Math.random() * 500.0f);
		if(randvalue <= 10)
		{
			return 2;
		}
		else if(randvalue <= 20)
		{
			return 3;
		}
		else if(randvalue <= 30)
		{
			return 4;
		}
		else if(randvalue <= 40)
		{
			return 5;
		}
		else if(randvalue <= 50)
		{
			return 6;
		}
		else if(randvalue <= 60)
		{
			return 7;
		}
		else if(randvalue <= 70)
		{
			return 8;
		}
		else if(randvalue <= 80)
		{
			return 9;
		}
		else if(randvalue <= 90)
		{
			return 10;
		}
		else if(randvalue <= 100)
		{
			return 11;
		}
		else if(randvalue <= 110)
		{
			return 12;
		}
		else if(randvalue <= 120)
		{
			return 13;
		}
		else if(randvalue <= 130)
		{
			return 14;
		}
		else if(randvalue <= 140)
		{
			return 15;
		}
		else if(randvalue <= 150)
		{
			return 16;
		}
		else if(randvalue <= 160)
		{
			return 17;
		}
		else if(randvalue <= 170)
		{
			return 18;
		}
		else if(randvalue <= 180)
		{
			return 19;
		}
		else if(randvalue <= 190)
		{
			return 20;
		}
		else if(randvalue <= 200)
		{
			return 21;
		}
		else if(randvalue <= 210)
		{
			return 22;
		}
		else if(randvalue <= 220)
		{
			return 23;
		}
		else if(randvalue <= 230)
		{
			return 24;
		}
		else if(randvalue <= 240)
		{
			return 25;
		}
		else if(randvalue <= 250)
		{
			return 26;
		}
		else if(randvalue <= 260)
		{
			return 27;
		}
		else if(randvalue <= 270)
		{
			return 28;
		}
		else if(randvalue <= 280)
		{
			return 29;
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Uniform pick among the 30 wallpapers that are not yet enabled, -1 when none remain; same
	 * index arithmetic as findUnusedClock.
	 */
	private int findUnusedWallpaper()
	{
		List<Integer> idlist = new ArrayList<Integer>();
		for(int i = 0; i < 30; i++)
		{
			if(wallpaperStates[i].enabled == false)
			{
				idlist.add(i);
			}
		}
		int size = idlist.size();	
		if(size == 0)
		{
			return -1;
		}
		else
		{
			return idlist.get((int) (Math.random() * size));
		}
	}
	
	/**
	 * Returns four distinct clock indices that are not yet enabled, or null when fewer than five
	 * are disabled. Any index 0 to 49 can appear, since this scan does not skip 0 and 1. It builds
	 * a new list and changes no state.
	 */
	public List<Integer> pickClockCandidates()
	{
		List<Integer> idlist = new ArrayList<Integer>();
		for(int i = 0; i < 50; i++)
		{
			if(! isClockEnabled(i))
			{
				idlist.add(i);
			}
		}
		// With exactly five disabled clocks, one of them is left out at random.
		if(idlist.size() >= 5)
		{
			// Shuffling the whole list and taking its first four entries gives four distinct
			// indices, and every disabled clock has the same chance of being among them.
			Collections.shuffle(idlist);
			List<Integer> cands = new ArrayList<Integer>();
			cands.add(idlist.get(0));
			cands.add(idlist.get(1));
			cands.add(idlist.get(2));
			cands.add(idlist.get(3));
			return cands;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Same rules for wallpapers: four distinct indices from 0 to 29 that are not yet enabled, or
	 * null when fewer than five remain disabled.
	 */
	public List<Integer> pickWallpaperCandidates()
	{
		List<Integer> idlist = new ArrayList<Integer>();
		for(int i = 0; i < 30; i++)
		{
			if(! isWallpaperEnabled(i))
			{
				idlist.add(i);
			}
		}
		if(idlist.size() >= 5)
		{
			Collections.shuffle(idlist);
			List<Integer> cands = new ArrayList<Integer>();
			cands.add(idlist.get(0));
			cands.add(idlist.get(1));
			cands.add(idlist.get(2));
			cands.add(idlist.get(3));
			return cands;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Each call changes state. A hit sets enabled, which is also written to preferences, and
	 * assigned on the chosen item. The miss counter in AppPreferences is either raised by one or
	 * reset to 0.
	 */
	public SelectionResult selectRandom()
	{
		SelectionResult result = new SelectionResult();

		// Math.random() * 2 truncates to 0 or 1, so type is 1 (clock) or 2 (wallpaper) with equal
		// chance.
		int type = (int) (Math.random() * 2) + 1;
		if(type == 1)
		{
			result.type = 1;

			int randvalue = pickRandomClockIndex();
			// A hit needs a banded index, which rules out -1, and a clock that is not enabled yet.
			// Drawing a clock already owned counts as a miss just like -1.
			if(randvalue >= 2 && (! isClockEnabled(randvalue)))
			{
				result.selected = true;
				result.index = randvalue;
				setClockEnabled(randvalue, true);
				setClockAssigned(randvalue, true);
			}			
		}
		else if(type == 2)
		{
			result.type = 2;

			int randvalue = pickRandomWallpaperIndex();
			// Same test for wallpapers: a -1 draw or an already enabled wallpaper is a miss.
			if(randvalue >= 2 && (! isWallpaperEnabled(randvalue)))
			{
				result.selected = true;
				result.index = randvalue;
				setWallpaperEnabled(randvalue, true);
				setWallpaperAssigned(randvalue, true);
			}			
		}
		
		// After 10 misses in a row, an unused item is granted directly
		if(! result.selected)
		{
			// Trace: the counter starts at 0, and misses 1 to 10 raise it to 10 and return with
			// selected false. On the next miss it equals 10, so the fallback below runs.
			int counter = AppPreferences.getInstance().getMissCount();
			if(counter < 10)
			{
				AppPreferences.getInstance().setMissCount(counter + 1);
				
				return result;
			}
			else
			{
				// The fallback keeps the type drawn above and ignores the bands, so clocks or
				// wallpapers 0 and 1 can be granted here if they are disabled.
				if(type == 1)
				{
					int unusedid = findUnusedClock();
					// When nothing of this type is left, the result goes back with selected false
					// and the counter is not reset. Every later miss then goes straight to the
					// fallback for whichever type it drew.
					if(unusedid == -1)
					{
						return result;
					}
		
					result.type = 1;
					result.selected = true;
					result.index = unusedid;
					
					// Both flags are set just as for a banded hit, so the returned result does not
					// show which path granted the clock.
					setClockEnabled(unusedid, true);
					setClockAssigned(unusedid, true);
				}
				else if(type == 2)
				{
					int unusedid = findUnusedWallpaper();
					if(unusedid == -1)
					{
						// No disabled wallpaper remains; the counter keeps its value as in the
						// clock case.
						return result;
					}
		
					result.type = 2;
					result.selected = true;
					result.index = unusedid;
					
					// Same two updates as a banded wallpaper hit, persisting enabled and marking
					// assigned in memory.
					setWallpaperEnabled(unusedid, true);
					setWallpaperAssigned(unusedid, true);
				}
				else
				{
					return result;
				}
			}
		}

		// Reached only after a hit, whether from the bands or from the fallback, so every
		// successful grant restarts the miss count.
		AppPreferences.getInstance().setMissCount(0);
		
		return result;
	}

	/**
	 * enabled mirrors the pref_clock_enable_ preference through setClockEnabled and
	 * loadEnabledStates; assigned has no preference behind it and starts false on each load.
	 */
	private static class ClockState
	{
		public boolean enabled  = false;
		public boolean assigned = false;
	}

	/**
	 * Same pair for wallpapers, enabled backed by the pref_wallpaper_enable_ keys and assigned
	 * kept only in memory.
	 */
	private static class WallpaperState
	{
		public boolean enabled  = false;
		public boolean assigned = false;
	}
	
	/**
	 * Updates memory, then writes the flag under the key that loadEnabledStates reads, so the
	 * value survives a reload. index must be 0 to 49.
	 */
	public void setClockEnabled(int index, boolean value)
	{
		clockStates[index].enabled = value;
		AppPreferences.getInstance().putBoolean("pref_clock_enable_" + index, value);		
	}
	
	/**
	 * Memory only; nothing is written to preferences, so the flag is gone after the next
	 * loadEnabledStates.
	 */
	public void setClockAssigned(int index, boolean value)
	{
		clockStates[index].assigned = value;
	}
	
	/**
	 * Same as setClockEnabled for wallpapers, under the pref_wallpaper_enable_ key; index must be
	 * 0 to 29.
	 */
	public void setWallpaperEnabled(int index, boolean value)
	{
		wallpaperStates[index].enabled = value;
		AppPreferences.getInstance().putBoolean("pref_wallpaper_enable_" + index, value);		
	}
	
	/**
	 * Memory only, like setClockAssigned.
	 */
	public void setWallpaperAssigned(int index, boolean value)
	{
		wallpaperStates[index].assigned = value;
	}
}
