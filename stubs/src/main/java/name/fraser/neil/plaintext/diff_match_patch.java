package name.fraser.neil.plaintext;

import java.util.LinkedList;

/**
 * Stands in for Neil Fraser's diff_match_patch library (name.fraser.neil.plaintext), which is served under no
 * such package: only the character diff WordpadView calls. The diff comes from a longest common subsequence, so
 * it is minimal; between two equal runs the deleted text comes first, then the inserted text.
 */
public class diff_match_patch {

	public enum Operation {
		DELETE, INSERT, EQUAL
	}

	public static class Diff {
		public Operation operation;
		public String text;

		public Diff(Operation operation, String text) {
			this.operation = operation;
			this.text = text;
		}
	}

	/** The runs that turn text1 into text2. */
	public LinkedList<Diff> diff_main(String text1, String text2) {
		int n = text1.length(), m = text2.length();
		// lcs[i][j]: length of the longest common subsequence of text1.substring(i) and text2.substring(j)
		int[][] lcs = new int[n + 1][m + 1];
		for (int i = n - 1; i >= 0; i--)
			for (int j = m - 1; j >= 0; j--)
				lcs[i][j] = text1.charAt(i) == text2.charAt(j) ? lcs[i + 1][j + 1] + 1
						: Math.max(lcs[i + 1][j], lcs[i][j + 1]);
		LinkedList<Diff> diffs = new LinkedList<Diff>();
		StringBuilder deleted = new StringBuilder(), inserted = new StringBuilder(), equal = new StringBuilder();
		int i = 0, j = 0;
		while (i < n || j < m) {
			if (i < n && j < m && text1.charAt(i) == text2.charAt(j)) {
				flush(diffs, Operation.DELETE, deleted);
				flush(diffs, Operation.INSERT, inserted);
				equal.append(text1.charAt(i++));
				j++;
			} else {
				flush(diffs, Operation.EQUAL, equal);
				if (j == m || (i < n && lcs[i + 1][j] >= lcs[i][j + 1]))
					deleted.append(text1.charAt(i++));
				else
					inserted.append(text2.charAt(j++));
			}
		}
		flush(diffs, Operation.DELETE, deleted);
		flush(diffs, Operation.INSERT, inserted);
		flush(diffs, Operation.EQUAL, equal);
		return diffs;
	}

	private static void flush(LinkedList<Diff> diffs, Operation operation, StringBuilder text) {
		if (text.length() > 0) {
			diffs.add(new Diff(operation, text.toString()));
			text.setLength(0);
		}
	}
}
