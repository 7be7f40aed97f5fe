/*
 * Keeps five saved game setups, each stored as a pipe-joined string of mode, category, size, level
 * and density codes under the keys savepars0 to savepars4 of the private gamesets preferences.
 * loadSlots must run first to fill the in-memory slots array; until then loadSlot and saveSlot
 * return without effect and getSlotDescriptions returns five empty strings. saveSlot writes to
 * both the array and the preferences. loadSlot pushes a slot's five values into a GameSettings,
 * and getSlotDescriptions turns each slot into a numbered line for a chooser.
 */
package com.dorreza.wordsearch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.DraviZo.DeviceUtils;

public class SaveSlots {

    /**
     * Cached raw slot strings, null until loadSlots runs; indexes 0 to 4 match the preference key
     * suffix.
     */
    String[] slots;
    final Activity activity;

    public SaveSlots(Activity activity) {
        this.activity = activity;
    }

    public CharSequence[] getSlotDescriptions() {
        CharSequence[] items = new CharSequence[5];

        for (int i = 0; i < 5; i++) {
            items[i] = "";
        }

        // Before loadSlots the array is null, so every label stays an empty string.
        if (slots != null && slots.length == 5) {

            for (int i = 0; i < slots.length; i++) {
                StringBuilder sb = new StringBuilder();

                try {
                    if (!TextUtils.isEmpty(slots[i])) {
                        // The pipe is escaped because split takes a regex; for example "2|0|1|3|1"
                        // gives five parts, and any other part count leaves the builder empty.
                        String[] pars = slots[i].split("\\|");
                        if (pars != null && pars.length == 5) {
                            for (int j = 0; j < 5; j++) {
                                int val = Integer.parseInt(pars[j]);
                                int namesId = 0;
                                int codesId = 0;
                                // The part's position picks the resource pair passed along with
                                // the value: 0 mode, 1 category, 2 size, 3 level, 4 density.
                                if (j == 0) {
                                    namesId = R.array.game_mode_names;
                                    codesId = R.array.game_mode_codes;
                                }
                                if (j == 1) {
                                    namesId = R.array.game_category_names;
                                    codesId = R.array.game_category_codes;
                                }
                                if (j == 2) {
                                    namesId = R.array.game_size_names;
                                    codesId = R.array.game_size_codes;
                                }
                                if (j == 3) {
                                    namesId = R.array.game_level_names;
                                    codesId = R.array.game_level_codes;
                                }
                                if (j == 4) {
                                    namesId = R.array.game_density_names;
                                    codesId = R.array.game_density_codes;
                                }
                                String text = DeviceUtils.getTextForValue(activity, val, namesId, codesId);
                                if (j > 0) sb.append(" | ");
                                sb.append(text);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // The number i + 1 is added before the string join, so slot index 0 is labeled "1
                // : ". A slot that appended no text shows the empty-slot string in parentheses.
                if (sb.length() == 0)
                    items[i] = i + 1 + " : ( " + activity.getString(R.string.save_load_empty) + " )\n";
                else
                    items[i] = i + 1 + " : " + sb.toString() + "\n";
            }
        }

        return items;
    }

    public void loadSlots() {
        slots = new String[5];
        SharedPreferences prefs = activity.getSharedPreferences("gamesets", Context.MODE_PRIVATE);
        // A missing key reads as an empty string, which later counts as an empty slot.
        for (int i = 0; i < 5; i++)
            slots[i] = prefs.getString("savepars" + i, "");
    }


    public void loadSlot(GameSettings settings, int which) {
        // which must be 0 to 4, and loadSlots must have run; otherwise nothing happens and no
        // toast shows.
        if (slots == null || which < 0 || which >= slots.length) return;
        String data = slots[which];
        if (TextUtils.isEmpty(data)) {
            DeviceUtils.showToastFromResource(activity, R.string.save_load_emptyslot);
        } else {
            try {
                String[] pars = data.split("\\|");
                if (pars != null && pars.length == 5) {
                    // Each part goes to its own setter, in the same order in which saveSlot writes
                    // the fields.
                    for (int i = 0; i < 5; i++) {
                        int val = Integer.parseInt(pars[i]);
                        if (i == 0) settings.setGameMode(activity, val);
                        if (i == 1) settings.setGameCategory(activity, val);
                        if (i == 2) settings.setGameSize(activity, val);
                        if (i == 3) settings.setGameLevel(activity, val);
                        if (i == 4) settings.setGameDensity(activity, val);
                    }
                }
            } catch (Exception e) {
            }
            DeviceUtils.showToastFromResource(activity, R.string.save_load_loaded);
        }
    }

    public void saveSlot(GameSettings settings, int which) {
        if (slots == null || which < 0 || which >= slots.length) return;
        // The field order here must match the part order that loadSlot and getSlotDescriptions
        // read back.
        String data = settings.gameMode + "|" + settings.gameCategory + "|" + settings.gameSize + "|"
                + settings.gameLevel + "|" + settings.gameDensity;
        // The cache is updated too, so the next getSlotDescriptions shows the new setup without
        // another loadSlots.
        slots[which] = data;
        SharedPreferences prefs = activity.getSharedPreferences("gamesets", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("savepars" + which, data);
        // commit writes synchronously, so the value is stored before the saved toast appears.
        editor.commit();
        DeviceUtils.showToastFromResource(activity, R.string.save_load_saved);
    }


}
