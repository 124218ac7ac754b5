/*
 * Maps a numeric count to a badge drawable resource ID. Counts from 4 upward fall into tiers of
 * star, then green, then yellow icons.
 */
package net.belrirel.util;

import net.belrirel.R;

public class GetScoreUtil {

	/**
	 * Integer.parseInt throws NumberFormatException for non-numeric text. Counts below 4 return 0,
	 * meaning no drawable. For example, "75" falls in 61..150 and gives star3.
	 */
	public int caculateScore(String count){
				
		int score=0;
		int scoreValue=0;
		
		score=Integer.parseInt(count);
		
		if(score>=4){
			if(score>=4&&score<=10){
				scoreValue=R.drawable.star1;
			}else if(score>=11&&score<=60){
				scoreValue=R.drawable.star2;
			}else if(score>=61&&score<=150){
				scoreValue=R.drawable.star3;
			}else if(score>=151&&score<=300){
				scoreValue=R.drawable.star4;
			}else if(score>=301&&score<=600){
				scoreValue=R.drawable.green1;
			}else if(score>=601&&score<=2000){
				scoreValue=R.drawable.green2;
			}else if(score>=2001&&score<=5000){
				scoreValue=R.drawable.green3;
			}else if(score>=5001&&score<=10000){
				scoreValue=R.drawable.green4;
			}else if(score>=10001&&score<=20000){
				scoreValue=R.drawable.yellow1;
			}else if(score>=20001&&score<=50000){
				scoreValue=R.drawable.yellow2;
			}else if(score>=50001&&score<=100000){
				scoreValue=R.drawable.yellow3;
			}else if(score>=100001){
				scoreValue=R.drawable.yellow4;
			}
		}
		
		return scoreValue;
		
	}
	
}
