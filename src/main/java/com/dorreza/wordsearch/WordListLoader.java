/*
 * Builds the list of words or clues for one puzzle, either from text assets chosen by game type,
 * language and category, or as random digit and letter strings for two game types.
 * generateWordList seeds a shared Random from param.seed and picks an asset file. It loads that
 * file once into a cached WordCategory, copies its lines and passes the copy to one of four
 * pickers. Each picker draws lines at random, filters them and appends results to the caller's
 * list. Pickers mark searchable words with '@' and also write param.categoryName, so callers read
 * both the list and the updated parameters. The same seed, parameters and files give the same
 * list.
 */
package com.dorreza.wordsearch;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.DraviZo.DeviceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class WordListLoader {
	/**
	 * Cache of loaded asset files, searched by file name in generateWordList; it grows by one per
	 * new file name and nothing here clears it.
	 */
	ArrayList<WordCategory> categories;
	/**
	 * Replaced and reseeded at the start of each generateWordList call; every picker draws from
	 * it, so the order of draws decides the result for a given seed.
	 */
	private Random random = new Random();
	
	
	public WordListLoader() {
		this.categories=new ArrayList<WordCategory>();
	}

	/**
	 * Maps language, game type and category to an asset name, e.g. language 3, game type 1,
	 * category 4 gives "cities_pt.txt". Unknown game types or categories return "", which
	 * generateWordList still tries to load.
	 */
	private String getFileName(WordGridParameters param) {
		String fileExt = "";
		
		// Any language other than 2, 3 or 4 falls back to the "_en" files.
		switch (param.language) {
		case 2:
			fileExt = "_es";
			break;
		case 3:
			fileExt = "_pt";
			break;
		case 4:
			fileExt = "_tr";
			break;
		default:
			fileExt = "_en";
			break;
		}

		
		if (param.gameType==2)
			return "images"+fileExt+".txt";
		if (param.gameType==3) {
			return "phrases"+fileExt+".txt";
		}
		if (param.gameType==4)
			return "questions"+fileExt+".txt";

		// Categories 91 to 93 share one file; 92 and 93 are later filtered by a drawn letter in
		// addCategoryWords.
		if (param.gameType==1) {
			switch (param.category) {
			case 1: return "animals"+fileExt+".txt";
			case 2: return "nature"+fileExt+".txt";
			case 3: return "countries"+fileExt+".txt";
			case 4: return "cities"+fileExt+".txt";
			case 5: return "science"+fileExt+".txt";
			case 6: return "food"+fileExt+".txt";
			case 7: return "persons"+fileExt+".txt";
			case 8: return "sports"+fileExt+".txt";
			case 9: return "films"+fileExt+".txt";
			case 10: return "business"+fileExt+".txt";
			case 11: return "music"+fileExt+".txt";
			case 12: return "school"+fileExt+".txt";
			case 90: return "various"+fileExt+".txt";
			case 91:
			case 92:
			case 93:
				return "all"+fileExt+".txt";
			case 94: return "various"+fileExt+".txt";
			default: return "";
			}
		}
		
		return "";
	}
 
	/**
	 * Draws "category=value1,value2" lines, picks one value at random and writes "category@VALUE".
	 * E.g. "Dog=perro, can" yields "Dog@PERRO", or nothing if "CAN" is drawn, since three letters
	 * fail isValidEntry. Each category appears at most once.
	 */
	private synchronized void addEqualsClues(WordGridParameters param, ArrayList<String> srcList, ArrayList<CharSequence> targetList) {
		int length = Math.max(param.gridWidth, param.gridHeight);
		boolean include;
		Map<String, Integer> usedCategories = new HashMap<String, Integer>();
		ArrayList<String> selectedWords = new ArrayList<String>();
		String category;
		int added=0;
		// Every pass removes the drawn line, so the loop ends when the list runs out, well before
		// the 100000 cap; srcList must be a copy the caller can lose.
		for (int c=0;c<100000 && added<param.wordCount;c++) {
			if (srcList.size()==0) break; //don't enter an infinite loop if srcList is empty
			category = "";
			include = true;
			String entry = "";
			int pos = random.nextInt(srcList.size());
			String line = srcList.get(pos);
			
			int equalPos = line.indexOf('=');
			// A line with no '=' or one starting with '=' leaves entry empty, which isValidEntry
			// rejects.
			if (equalPos>0) {
				category = line.substring(0, equalPos).trim();
				String[] values = line.substring(equalPos+1).trim().split(",");
				if (values.length > 1)
					entry = values[random.nextInt(values.length)];
				else
					entry = values[0];
			}
			
			entry = entry.toUpperCase().trim();
			// After trim a space can't sit at index 0, so every space is removed: "NEW YORK"
			// becomes "NEWYORK".
			if (entry.indexOf(' ')>0)
				entry = entry.replaceAll(" ", "");

			//check if its valid
			if (!isValidEntry(entry))
				include = false;

			//check length
			if (include && entry.length()>length)
				include = false;
		
			//check category
			if (include && usedCategories.get(category)!=null)
				include = false;
		
			//check similar words
			if (include && containsSimilar(selectedWords, entry))
				include = false;
			
			if (include) {
				usedCategories.put(category, 1);
				selectedWords.add(entry);
				targetList.add(category+"@"+entry);
				added++;
			}
			
			srcList.remove(pos);
		}
	}

	private synchronized void addPhrases(WordGridParameters param, ArrayList<String> srcList, ArrayList<CharSequence> targetList) {
		int length = Math.max(param.gridWidth, param.gridHeight);
		boolean include;
		ArrayList<String> selectedWords = new ArrayList<String>();
		int added=0;
		for (int c=0;c<100000 && added<param.wordCount;c++) {
			if (srcList.size()==0) break; //don't enter an infinite loop if srcList is empty
			int pos = random.nextInt(srcList.size());
			String line = srcList.get(pos);
			//process line
			//separate into words
			String[] words = line.trim().split("\\s");
			line = "";
			for (int i=0; i<words.length;i++) {
				String entry = DeviceUtils.trimChars(words[i], ",.;:¿?¡!()'");
				entry = entry.toUpperCase();
				include = true;
				//check if its valid
				if (!isValidEntry(entry))
					include = false;
				//check length
				else if (entry.length()>length)
					include = false;
				//check for already used words
				else if (containsSimilar(selectedWords, entry))
					include = false;
				// Once wordCount words are marked, the rest of the current phrase stays unmarked
				// and the loop then ends.
				if (added>=param.wordCount) include=false;
				if (i>0) line += " ";
				if (include) {
					added++;
					line+="@";
					selectedWords.add(entry);
				}
				line+=words[i];
			}
			
			targetList.add(line);
			
			srcList.remove(pos);
			
			
		}
	}

	private synchronized void addDotClues(WordGridParameters param, ArrayList<String> srcList, ArrayList<CharSequence> targetList) {
		int length = Math.max(param.gridWidth, param.gridHeight);
		boolean include;
		Map<String, Integer> usedCategories = new HashMap<String, Integer>();
		ArrayList<String> selectedWords = new ArrayList<String>();
		String category;
		int added=0;
		for (int c=0;c<100000 && added<param.wordCount;c++) {
			if (srcList.size()==0) break; //don't enter an infinite loop if srcList is empty
			category = "";
			include = true;
			String entry = "";
			int pos = random.nextInt(srcList.size());
			String line = srcList.get(pos);
			
			int dotPos = line.indexOf('.');
			if (dotPos>0) {
				category = line.substring(0, dotPos+1).trim();
				String[] values = line.substring(dotPos+1).trim().split(",");
				if (values.length > 1)
					entry = values[random.nextInt(values.length)].trim();
				else
					entry = values[0].trim();
			}
				
			//check if its valid
			entry = DeviceUtils.trimChars(entry, ",.;:¿?¡!()'");
			entry = entry.toUpperCase();
			if (entry.length()<3)
				include = false;

			//check length
			if (include && entry.length()>length)
				include = false;
		
			//check category
			if (include && usedCategories.get(category)!=null)
				include = false;
		
			//check similar words
			if (include && containsSimilar(selectedWords, entry))
				include = false;
			
			if (include) {
				usedCategories.put(category, 1);
				selectedWords.add(entry);
				targetList.add(category+" @"+entry);
				added++;
			}
			
			srcList.remove(pos);
			
			
		}
	}

	/**
	 * For category 92 every entry must start with the drawn letter, and for 93 it must contain it.
	 * Each language has a 1 in 10 chance of drawing from its special letter set instead of the
	 * plain alphabet.
	 */
	private synchronized void addCategoryWords(Context context, WordGridParameters param, ArrayList<String> srcList, ArrayList<CharSequence> targetList) {
		// Zero means no letter filter; only categories 92 and 93 set one.
		char filterByLetter = (char)0;
		if (param.gameType==1) {
			if (param.category==92 || param.category==93) {
				CharSequence letters = WordSearchGrid.ALPHABET;
				if (param.language==2 && (0 == random.nextInt(10)))
					letters = WordSearchGrid.SPANISH_ACCENTED_LETTERS;
				else if (param.language==3 && (0 == random.nextInt(10)))
					letters = WordSearchGrid.PORTUGUESE_ACCENTED_LETTERS;
				else if (param.language==4 && (0 == random.nextInt(10)))
					letters = WordSearchGrid.TURKISH_LETTERS;
				// The letter is drawn before the word loop, so its random draws come first in the
				// seeded sequence.
				filterByLetter = letters.charAt(random.nextInt(letters.length()));
				//modify category title 
				String categoryTitle = DeviceUtils.getTextForValue(context, param.category, R.array.game_category_names, R.array.game_category_codes);
				if (TextUtils.isEmpty(categoryTitle)) categoryTitle = "...";
				// A title such as "Words with ..." becomes "Words with "B"" for letter B; an empty
				// title becomes just the quoted letter.
				categoryTitle = categoryTitle.replace("...", "\""+filterByLetter+"\"");
				param.categoryName = categoryTitle;
			}
		}
		int length = Math.max(param.gridWidth, param.gridHeight);
		boolean include;
		ArrayList<String> selectedWords = new ArrayList<String>();
		int added=0;
		for (int c=0;c<100000 && added<param.wordCount;c++) {
			if (srcList.size()==0) break; //don't enter an infinite loop if srcList is empty
			int pos = random.nextInt(srcList.size());
			String entry = srcList.get(pos).toUpperCase();
			if (entry.indexOf(' ')>0)
				entry = entry.replaceAll(" ", "");
			
			include = true;
			//check length
			if (entry.length()<=3)
				include = false;
			else if (entry.length()>length)
				include = false;
			//check similar words
			else if (include && containsSimilar(selectedWords, entry))
				include = false;
			else {
				//exclude if it doesn't match filterByLetter
				if (filterByLetter>0) {
					if (param.category==92 && (entry.charAt(0)!=filterByLetter))
						include = false;
					else if (param.category==93 && entry.indexOf(filterByLetter)==-1)
						include = false;
				}
			}
			if (include) {
				selectedWords.add(entry);
				targetList.add(entry);
				added++;
				//if all same letter, then multiply
				if (param.gameType==1 && param.category==94) {
					for (int i=0;i<param.wordCount-1; i++) {
						selectedWords.add(entry);
						targetList.add(entry);
						added++;
						param.categoryName = "\""+entry+"\" ";
					}
				}
			}
			
			srcList.remove(pos);
			
			
		}
	}
	
	public static boolean isValidEntry(String entry) {
		if (TextUtils.isEmpty(entry))
			return false;
		if (entry.length()<4)
			return false;
		
		return true;
	}

	/**
	 * Two words count as similar if either contains the other, so "CAT" blocks both "CATS" and
	 * "BOBCAT".
	 */
	private boolean containsSimilar(ArrayList<String> list, String entry) {
		for (int i=0;i<list.size();i++) {
			String str = list.get(i);
			if (str.equals(entry)) return true;
			if (str.contains(entry)) return true;
			if (entry.contains(str)) return true;
		}

		return false;
	}


	/**
	 * Clears result before filling it. A seed of 0 is replaced with one from 10000 to 99999 and
	 * stored in param, so the same list can be rebuilt later.
	 */
	public synchronized void generateWordList(Context context, WordGridParameters param, ArrayList<CharSequence> result) {
		random = new Random();
		if (param.seed==0)
			param.seed = 10000+random.nextInt(90000);
		random.setSeed(param.seed);
		
		result.clear();

		//numbers 
		if (param.gameType == 5) {
			StringBuffer word = new StringBuffer();
			for (int i=0;i<6;i++)
				word.append('X');
			
			// Six random digits per entry, leading zeros allowed; toString copies the reused
			// buffer each time.
			for (int i=0;i<param.wordCount;i++) {
				for (int k=0;k<6;k++)
					word.setCharAt(k, (char)('0'+random.nextInt(10)));
				result.add(word.toString());
			}
			
			param.categoryName = context.getString(R.string.str_numbers);
		}
		else if (param.gameType == 6) {
			StringBuffer word = new StringBuffer();
			for (int i=0;i<5;i++)
				word.append('X');
			
			for (int i=0;i<param.wordCount;i++) {
				for (int k=0;k<5;k++) {
					// Letters run from 'A' to 'L'. From the second position on, a 1-in-4 roll
					// replaces the drawn letter with one copied from an earlier position; at
					// position 1 only position 0 can be copied. The fresh letter is drawn even
					// when replaced, so the random sequence doesn't shift.
					char letter = (char)('A'+random.nextInt(12));
					//each letter has 25% chance of being repeated
					if (k>0) {
						int chance = 1+random.nextInt(100);
						if (chance<=25) {
							//copy random letter from a previous position
							int letterPos = 0;
							if (k>1)
								letterPos = random.nextInt(k);
							letter = word.charAt(letterPos);
						}
					}
					word.setCharAt(k, letter);
				}
				result.add(word.toString());
			}

			param.categoryName = context.getString(R.string.str_gems);
		}  
		//text input 
		else if (param.gameType == 3 && !TextUtils.isEmpty(param.extraData)) {
			ArrayList<String> wordList = new ArrayList<String>();
			wordList.add(param.extraData);
			addPhrases(param, wordList, result);
		}
		else {
			
			String fileName = getFileName(param);
		
			WordCategory cat = null;
			for (int i=0;i<categories.size();i++)
				if (categories.get(i).fileName.equals(fileName)) {
					cat = categories.get(i);
					break;
				}
			
			// Each file is read once per loader; later games reuse the cached lines.
			if (cat==null) {
				cat = new WordCategory();
				cat.load(fileName, context);
				categories.add(cat);
			}
		
			param.categoryName = cat.title;
		
			// Pickers remove drawn lines, so they get a copy and the cache keeps every line.
			ArrayList<String> wordList = new ArrayList<String>();
			wordList.addAll(cat.entries);
			
			// Game types other than 1 to 4 reaching here load a file but add nothing to result.
			switch (param.gameType) {
			case 2:
				addEqualsClues(param, wordList, result);
				break;
			case 3:
				addPhrases(param, wordList, result);
				break;
			case 4:
				addDotClues(param, wordList, result);
				break;
			case 1:
				addCategoryWords(context, param, wordList, result);
				break;
			}
		}
	}




	public static class WordCategory {
		String fileName = "";
		String title = "";
		ArrayList<String> entries;
		
		public WordCategory() {
			entries = new ArrayList<String>(); 
		}

		/**
		 * The first non-empty line is the title; if it holds "[", the text after it minus the
		 * final character is kept, so "[Animals]" gives "Animals". Every later non-empty line is
		 * an entry. An IOException is logged and leaves the lines read so far.
		 */
		public void load(String _fileName, Context context) {
			fileName = _fileName;
			BufferedReader in = null;
			try {
				AssetManager asset = context.getAssets();
				in = new BufferedReader(new InputStreamReader(asset.open("txt/"+fileName))); 
				String line;
				while ((line=in.readLine())!=null) {
					line = line.trim();
					line = com.DraviZo.DeviceUtils.trimChars(line, "");
					if (TextUtils.isEmpty(line)) continue;
					if (title.length()==0) {
						int pos = line.indexOf("[");
						if (pos>=0)
							line = line.substring(pos+1, line.length()-1);
						title = line;
					}
					else
						entries.add(line);
				}
			} catch (IOException e) {
				Log.d("@@@@ WORDSEARCH","ERROR:"+e.getLocalizedMessage());
			} finally {
				try {
					if (in != null) in.close();
				} catch (IOException e) {
					// Closing failed: nothing more to release.
				}
			}
		}
		
		
	}
}
