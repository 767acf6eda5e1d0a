/*
 * Mutable pair that links an emoji code point to an int resource ID; the constructor sets both,
 * and getters and setters expose them.
 */
package tv.galsalia.saonian.emoji.emoji;

/**
 * Emoji代码和资源文件对应映射类
 * 
 */
public class EmojiMap {
	// Emoji的代码点
	private int emoji_code;
	// Emoji资源ID
	private int emoji_res;

	public EmojiMap(int emoji_code, int emoji_res) {
		this.emoji_code = emoji_code;
		this.emoji_res = emoji_res;
	}

	public int getEmoji_res() {
		return emoji_res;
	}

	public void setEmoji_res(int emoji_res) {
		this.emoji_res = emoji_res;
	}

	public int getEmoji_code() {
		return emoji_code;
	}

	public void setEmoji_code(int emoji_code) {
		this.emoji_code = emoji_code;
	}
}
