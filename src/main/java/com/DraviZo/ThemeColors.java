/*
 * Maps a theme number and a color index to a 32-bit color, written in hex in the same form as the
 * default gray, and gives a dim color per theme. Two static flags steer theme 6, which has no
 * table of its own: getColor turns theme 6 into table 3, 4 or 5 before the main switch, so the
 * flags must be set before lookups to change results. Both methods read altPalette, so toggling it
 * changes their answers together.
 */
package com.DraviZo;

public class ThemeColors {

	/**
	 * Shared by every caller; with altPalette off, theme 6 resolves to table 4 when this is set
	 * and to table 3 otherwise.
	 */
	public static boolean darkMode = false;
	/**
	 * Read by both getColor and getDimColor; in getColor it decides whether theme 6 uses fixed
	 * overrides plus a split by index.
	 */
	public static boolean altPalette = true;
	
	// Theme 6 borrows theme 3, 4 or 5 and overrides a few indices.
	// Unknown themes or indices fall back to the default gray.
	public static final int getColor( int theme, int index ) {
		// Returned unchanged when no case below matches, e.g. theme 9, or index 15 in any table,
		// since no table lists 14 to 19 or 27 to 29.
		int color = 0xFF808080;
				
		// darkMode picks the base table first, but with altPalette on that choice is always
		// overwritten below, so darkMode has no effect there.
		if ( theme == 6 ) {
			if ( darkMode ) {
				theme = 4;
			} else {
				theme = 3;
			}
			
			if ( altPalette ) {
				if ( index == 30 ) {
					return 0xFFD9BC6C;
				} else if ( index == 13 ) {
					return 0xFF7A4100;
				} else if ( index == 22 ) {
					return 0xFF7A4100;
				} else if ( index == 23 ) {
					return 0xFF5C3566;
				} else if ( index == 10 ) {
					return 0xFFD3D7CF;
				} else if ( index <= 10 ) {
					theme = 5;
				} else {
					theme = 3; 
				}
			} else {
				// Without the alternate palette, only dark mode adds overrides, for indices 7 and
				// 30; every other index reads table 4 or 3 as chosen above.
				if ( darkMode ) {
					if ( index == 7 ) {
						return 0xA028B253;
					} else if ( index == 30 ) {
						return 0xFFC47221;
					}
				}
			}		   	
		   	
		}
		
		// Theme 6 never reaches here as 6 because it was rewritten above; theme numbers with no
		// case skip to the gray default.
		switch( theme ) {
		case 1:
			switch( index ) 
			{
				case 1: return 0xAA202020;
				case 2: return 0xFF267F00;
				case 3: return 0x80267F00;
				case 4: return 0xFF909090;
				case 5: return 0x60909090;
				case 6: return 0xFF40A040;
				case 7: return 0xFF47D01C;
				case 8: return 0xE0202020;
				case 9: return 0xFFFFFFFF;
				case 10: return 0xE0808080;
				case 11: return 0xFFC6FF1E;
				case 12: return 0xE0202020;
				case 13: return 0xFFFFED88;
				case 20: return 0xF0202020;
				case 21: return 0xFFFFEDE2;
				case 22: return 0xFFC1A94E;
				case 23: return 0xFFB28805;
				case 24: return 0xFF4CFF00;
				case 25: return 0xFFFFE2A5;
				case 26: return 0xFFF7FB83;
				case 30: return 0xFF256A4B;
			}
			// Leaves the outer switch so an unlisted index returns the default instead of running
			// into the next theme's table.
			break;
			
		case 2:
			switch( index ) 
			{
				case 1: return 0xAA202020;
				case 2: return 0xFF808080;
				case 3: return 0x80404040;
				case 4: return 0xFFE09090;
				case 5: return 0x60E09090;
				case 6: return 0xFFA0A0A0;
				case 7: return 0xFFA0A0A0;
				case 8: return 0xE0202020;
				case 9: return 0xFFFFFFFF;
				case 10: return 0xE0808080;
				case 11: return 0xFFC6FF4E;
				case 12: return 0xE0202020;
				case 13: return 0xFFFFEDE2;
				case 20: return 0xF0202020;
				case 21: return 0xFFFFEDE2;
				case 22: return 0xFFC1A94E;
				case 23: return 0xFFB28805;
				case 24: return 0xFF4CFF00;
				case 25: return 0xFFFFE2A5;
				case 26: return 0xFFFFFFFF;
				case 30: return 0xFF101010;
			}
			break;
			
		case 3:
			switch( index ) 
			{
				case 1: return 0xAA202020;
				case 2: return 0xFF808080;
				case 3: return 0xC0005796;
				case 4: return 0xFFE09090;
				case 5: return 0x60E09090;
				case 6: return 0xFF101020;
				case 7: return 0xFF003160;
				case 8: return 0xE0202020;
				case 9: return 0xFFFFFFFF;
				case 10: return 0xE0808080;
				case 11: return 0xFF306E30;
				case 12: return 0xE0202020;
				case 13: return 0xFF7FC9FF;
				case 20: return 0xF0202020;
				case 21: return 0xFF4F4D42;
				case 22: return 0xFF61894E;
				case 23: return 0xFF828805;
				case 24: return 0xFF002B49;
				case 25: return 0xFF002CCE;
				case 26: return 0xFF202080;
				case 30: return 0xFFFFFFFF;
			}
			break;
			
		case 4:
			switch( index ) 
			{
				case 1: return 0xAA202020;
				case 2: return 0xFF808080;
				case 3: return 0x80404040;
				case 4: return 0xFFE09090;
				case 5: return 0x60E09090;
				case 6: return 0xFFA0A0A0;
				case 7: return 0xA02853B2;
				case 8: return 0xE0202020;
				case 9: return 0xFFFFFFFF;
				case 10: return 0xE0C0A0A0;
				case 11: return 0xFFE8C665;
				case 12: return 0xFF200000;
				case 13: return 0xFFFFEBC6;
				case 20: return 0xF0202020;
				case 21: return 0xFFFFEDE2;
				case 22: return 0xFFE4F880;
				case 23: return 0xFFFFEBC6;
				case 24: return 0xFF4CFF00;
				case 25: return 0xFFFFE2A5;
				case 26: return 0xFFFFFFFF;
				case 30: return 0xFF5A7E94;
			}
			break;
			
		case 5:
			switch( index ) 
			{
				case 1: return 0xAA202020;
				case 2: return 0xFF808080;
				case 3: return 0x80606060;
				case 4: return 0xFFE09090;
				case 5: return 0x60E09090;
				case 6: return 0xFF101020;
				case 7: return 0xFF303030;
				case 8: return 0xFF202020;
				case 9: return 0xFFFFFFFF;
				case 10: return 0xFFA0A0A0;
				case 11: return 0xFFF7FBA3;
				case 12: return 0xE0202020;
				case 13: return 0xFFF7FB83;
				case 20: return 0xF0202020;
				case 21: return 0xFFFFEDE2;
				case 22: return 0xFFC1A94E;
				case 23: return 0xFFB2A885;
				case 24: return 0xFF4CFF30;
				case 25: return 0xFFFFE2A5;
				case 26: return 0xFFFFFFFF;
				case 30: return 0xFF9E5637;
			}
			break;
			
		case 7:
			switch( index ) 
			{
				case 1: return 0xAA202020;
				case 2: return 0xFF808080;
				case 3: return 0xC0005796;
				case 4: return 0xFFE09090;
				case 5: return 0x60E09090;
				case 6: return 0xFF101020;
				case 7: return 0xFF003160;
				case 8: return 0xE0202020;
				case 9: return 0xFFFFFFFF;
				case 10: return 0xE0808080;
				case 11: return 0xFF306E30;
				case 12: return 0xE0202020;
				case 13: return 0xFF5FB9EF;
				case 20: return 0xF0202020;
				case 21: return 0xFF4F4D42;
				case 22: return 0xFF61894E;
				case 23: return 0xFF828805;
				case 24: return 0xFF002B49;
				case 25: return 0xFF002CCE;
				case 26: return 0xFF202080;
				case 30: return 0xFFFFFFFF;
			}
			break;
			
		case 8:
			switch( index ) 
			{
				case 1: return 0xAA202020;
				case 2: return 0xFF808080;
				case 3: return 0xC0930093;
				case 4: return 0xFFE09090;
				case 5: return 0x60E09090;
				case 6: return 0xFF101020;
				case 7: return 0xFF6B3F6B;
				case 8: return 0xE0202020;
				case 9: return 0xFFFFFFFF;
				case 10: return 0xE0808080;
				case 11: return 0xFF306E30;
				case 12: return 0xE0202020;
				case 13: return 0xFFBA78C1;
				case 20: return 0xF0202020;
				case 21: return 0xFF4F4D42;
				case 22: return 0xFF61894E;
				case 23: return 0xFF828805;
				case 24: return 0xFF002B49;
				case 25: return 0xFF002CCE;
				case 26: return 0xFF202080;
				case 30: return 0xFFFFFFFF;
			}
			break;
		}		
		return color;

	}
	
	/**
	 * Returns 0xAA404040 for theme 5, and for theme 6 only while altPalette is set; every other
	 * theme, including theme 6 with altPalette off, gets 0.
	 */
	public static final int getDimColor( int theme ) {
		if ( theme == 5 || ( theme == 6 && altPalette )) {
			return 0xAA404040;
		} else {
			return 0;
		}
	}


}
