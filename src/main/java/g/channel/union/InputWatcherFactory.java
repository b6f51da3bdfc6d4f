/*
 * Builds validators and text watchers for name, ID-number and permit input fields. Each validator
 * answers isInvalid on the current text. After every edit, the watchers call a shared helper that
 * runs the validator, shows or clears the holder's error, then fires the optional callback. Every
 * validator accepts partial input, so empty or short text is valid.
 */
package g.channel.union;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.Arrays;

public class InputWatcherFactory {
	/**
	 * Zero-based position of the last ID character, the only place the mainland validator allows
	 * 'X'.
	 */
	public static final int ID_CHECK_CHAR_INDEX = 17;
	/**
	 * Length cap passed to the mainland formatter. The mainland validator allows 18 characters and
	 * the digits validator 21.
	 */
	public static final int MAX_INPUT_LENGTH = 20;

	public interface InputCallback {
		void onValidated();
	}

	public static InputFieldHolder.InputValidator createNameCharsValidator() {
		return new InputFieldHolder.InputValidator() {
			@Override
			public boolean isInvalid(String value) {
				// A leading dot or space is rejected even though each would pass the per-character
				// loop, because isChineseCharacter accepts both dots.
				if (value.length() > 0) {
					char c = value.charAt(0);

					if (c == '·' || c == '•' || c == ' ') {
						return true;
					}
				}

				for (char ch : value.toCharArray()) {
					// Letters of any script pass, but digits and punctuation fail, so "Li3" is
					// invalid.
					if (!isChineseCharacter(ch) && !Character.isSpaceChar(ch) && !Character.isLetter(ch)) {
						return true;
					}
				}

				return false;
			}
		};
	}

	/**
	 * Either shows or clears the error, then notifies the callback in both cases, so the caller
	 * hears of every change.
	 */
	private static void validateAndNotify(Editable s, InputFieldHolder.InputValidator validator,
	                                      InputFieldHolder holder, Context context, InputCallback callback, int errorResId) {
		if (validator.isInvalid(s.toString())) {
			holder.showError(context.getString(errorResId));
			if (callback != null) {
				callback.onValidated();
			}
		} else {
			holder.clearError();
			if (callback != null) {
				callback.onValidated();
			}
		}
	}

	public static InputFieldHolder.InputValidator createDigitsWithSpacesValidator() {
		return new InputFieldHolder.InputValidator() {
			@Override
			public boolean isInvalid(String value) {
				// Only ' ' is stripped before counting, so 21 digits pass and 22 fail.
				if (value.replace(" ", "").length() > MAX_INPUT_LENGTH + 1) {
					return true;
				}
				for (char ch : value.toCharArray()) {
					if (!Character.isDigit(ch) && !Character.isSpaceChar(ch)) {
						return true;
					}
				}
				return false;
			}
		};
	}

	public static InputFieldHolder.InputValidator createEightDigitValidator() {
		return new InputFieldHolder.InputValidator() {
			@Override
			public boolean isInvalid(String value) {
				// Only the first eight characters are checked: "12345678ab" passes and "1234a"
				// fails.
				for (int i = 0; i < Math.min(value.length(), 8); i++) {
					if (!Character.isDigit(value.charAt(i))) {
						return true;
					}
				}
				return false;
			}
		};
	}

	public static boolean isChineseCharacter(Character ch) {
		if (ch == '·' || ch == '•') {
			return true;
		}
		Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
		// CJK extension blocks other than these three are rejected.
		return (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A);
	}

	public static TextWatcher createTaiwanIdWatcher(Context context, final InputFieldHolder holder, final InputCallback callback, final InputFieldHolder.InputValidator validator) {
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// No formatting here; the raw text is validated on every change.
				validateAndNotify(s, validator, holder, context, callback, R.string.tt_cj_pay_add_new_bank_card_input_id_error);
			}
		};
	}

	public static TextWatcher createMainlandIdWatcher(Context context, final InputFieldHolder holder, final InputCallback callback, final InputFieldHolder.InputValidator validator) {
		// Formats the input with separators after positions 6 and 14
		return new SpaceFormatTextWatcher(holder.getEditText(), MAX_INPUT_LENGTH, Arrays.asList(6, 14)) {
			@Override
			public void afterTextChanged(Editable s) {
				// The parent's handling runs first, so validation sees the text the formatter
				// leaves.
				super.afterTextChanged(s);
				validateAndNotify(s, validator, holder, context, callback, R.string.tt_cj_pay_add_new_bank_card_input_id_error);
			}
		};
	}

	public static InputFieldHolder.InputValidator createMainlandIdValidator() {
		return new InputFieldHolder.InputValidator() {
			@Override
			public boolean isInvalid(String value) {
				String str = value.replaceAll(" ", "");
				// Spaces are removed first, so the 18-character limit applies to the ID itself.
				if (str.length() > MAX_INPUT_LENGTH - 2) {
					return true;
				}
				for (int i = 0; i < str.length(); i++) {
					char ch = str.charAt(i);
					// Only digits and an uppercase X at index 17 pass. "11010119900307123X" is
					// valid, while a lowercase x or an X at index 5 is not.
					if ((ch != 'X' && !Character.isDigit(ch)) || (ch == 'X' && i != ID_CHECK_CHAR_INDEX)) {
						return true;
					}
				}
				return false;
			}
		};
	}

	public static TextWatcher createIdNumberWatcher(Context context, final InputFieldHolder holder, final InputCallback callback, final InputFieldHolder.InputValidator validator) {
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				validateAndNotify(s, validator, holder, context, callback, R.string.tt_cj_pay_add_new_bank_card_input_id_error);
			}
		};
	}

	public static InputFieldHolder.InputValidator createHkMacauPermitValidator() {
		return new InputFieldHolder.InputValidator() {
			@Override
			public boolean isInvalid(String value) {
				// The first character must be H or M, and characters 2 to 9 must be digits.
				// Anything after the ninth character is unchecked, so "H12345678" is valid and
				// "A1" is not.
				if (value.length() > 0 && value.charAt(0) != 'H' && value.charAt(0) != 'M') {
					return true;
				}
				for (int i = 1; i < Math.min(value.length(), 9); i++) {
					if (!Character.isDigit(value.charAt(i))) {
						return true;
					}
				}
				return false;
			}
		};
	}
}
