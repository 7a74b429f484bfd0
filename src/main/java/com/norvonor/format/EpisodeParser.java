/*
 * Reads the episode number from a title: the text after its last 第, with every 期 removed, parsed
 * as an int, so 第12期 gives 12. Any failure, including null input, returns 0.
 */
package com.norvonor.format;

public class EpisodeParser {
	
	public static int parseEpisodeNumber(String episodeTitle) {
		int episodeNumber = 0;
	
		try {
			String[] episodeNumberParts = episodeTitle.split("第");
			String tmpEpisodeNumber = episodeNumberParts[episodeNumberParts.length - 1];
			tmpEpisodeNumber = tmpEpisodeNumber.replaceAll("期", "");
			
			episodeNumber = Integer.parseInt(tmpEpisodeNumber);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return episodeNumber;
	}
}
