package com.renlevia.GuessTheCelebrity;

/**
 * One row of the friends scoreboard: a Facebook user, their score and their rank in the fetched
 * list. Entries order by score, so Collections.reverseOrder puts the highest first.
 */
public class ScoreboardEntry implements Comparable<ScoreboardEntry>
{
	/** The number of puzzles, set by Guess when it loads the list. */
	public static int listSize;

	private String id;
	private String name;
	private int score;
	private int rank;

	public ScoreboardEntry(String id, String name, int score, int rank)
	{
		this.id = id;
		this.name = name;
		this.score = score;
		this.rank = rank;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public int getScore()
	{
		return score;
	}

	public String getRank()
	{
		return String.valueOf(rank);
	}

	public boolean isCurrentUser()
	{
		return id.equals(Guess.fbUserID);
	}

	public boolean isSameId(String id)
	{
		return this.id.equals(id);
	}

	@Override
	public int compareTo(ScoreboardEntry other)
	{
		return Integer.compare(score, other.score);
	}
}
