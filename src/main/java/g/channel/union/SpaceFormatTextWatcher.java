/*
 * Keeps an EditText formatted with spaces at fixed positions, such as card numbers.
 * beforeTextChanged records the old length and how many spaces the old text had. onTextChanged
 * copies the new text into digits and decides whether a reformat is due. afterTextChanged strips
 * the spaces from digits, reinserts them at each separator position, writes the result back and
 * moves the cursor forward past any added spaces. The three callbacks share state and rely on the
 * platform calling them in that order.
 */
package g.channel.union;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.List;

/**
 * 按分隔符位置插入空格的格式化工具类
 */
public class SpaceFormatTextWatcher implements TextWatcher {
    private static final int DEFAULT_MAX_LENGTH = 20;
    /**
     * EditText控件
     */
    private EditText editText;
    /**
     * 最大长度
     */
    private int maxLength = DEFAULT_MAX_LENGTH;
    /**
     * 记录操作前字符串长度
     */
    private int lastLength = 0;
    /**
     * 记录是否需要进行格式操作
     */
    public boolean needsReformat = false;
    /**
     * 分隔符位置
     */
    private List<Integer> separatorPositions;
    /**
     * 记录原本空格个数
     */
    private int space = 0;
    /**
     * 记录修改之后的字符串
     */
    private StringBuffer digits = new StringBuffer();

    public SpaceFormatTextWatcher(EditText editText, int maxLength, List<Integer> separatorPositions) {
        this.editText = editText;
        this.maxLength = maxLength;
        this.separatorPositions = separatorPositions;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        //记录修改前的字符串长度
        lastLength = charSequence.length();
        //清空上次记录的字符串
        if (digits.length() > 0) {
            digits.delete(0, digits.length());
        }
        //计算控件中原本的空格个数
        space = 0;
        for (int i = 0; i < charSequence.length(); i++) {
            if (charSequence.charAt(i) == ' ') {
                space++;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //用于判断是否格式化EditText。由于在满足条件的情况下，afterTextChanged()方法也会被触发，
        // 所以为了不产生死循环，设置一个变量用于判断格式化动作。
        //得到修改之后字符串的长度
        int currentLength = s.length();
        //将s保存到digits，供afterTextChanged格式化使用
        digits.append(s.toString());
        //长度发生变化、长度大于3且当前不在格式化过程中时，才触发格式操作
        if (currentLength == lastLength || currentLength <= 3 || needsReformat) {
            needsReformat = false;
        } else {
            needsReformat = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        //字段needsReformat用于判断是否需要重新格式化
        if (needsReformat) {
            //记录光标选中的位置
            int selectionEnd = editText.getSelectionEnd();
            //去除所有空格
            int i = 0;
            // After a deletion, i stays where it is, so the next character, now shifted into slot
            // i, is checked too.
            while (i < digits.length()) {
                if (digits.charAt(i) == ' ') {
                    digits.deleteCharAt(i);
                    continue;
                }
                i++;
            }
            //按分隔符位置重新插入空格，并记录插入的空格个数
            int counter = 0;
            // Each separator shifts the later text right, so position j is compared against k
            // minus the j spaces already inserted. Example with positions [4, 8] and "123456789":
            // a space is inserted at k=4, giving "1234 56789", and then at k=9, giving "1234 5678
            // 9".
            for (int k = 0; k < digits.length(); k++) {
                for (int j = 0; j < separatorPositions.size(); j++) {
                    if (k == separatorPositions.get(j) + j) {
                        digits.insert(k, ' ');
                        counter++;
                    }
                }
            }
            //如果多于原来空格的数量，则光标向后偏移相应位数
            if (counter > this.space) {
                selectionEnd += (counter - this.space);
            }
            final char[] chars = new char[digits.length()];
            digits.getChars(0, digits.length(), chars, 0);
            // The string is taken before setText because the nested callbacks that setText may
            // fire clear digits and fill it again.
            String str = digits.toString();
            // The cursor is clamped to [0, length] here and capped at maxLength below, because
            // setSelection needs an index inside the text.
            if (selectionEnd > str.length()) {
                selectionEnd = str.length();
            } else if (selectionEnd < 0) {
                selectionEnd = 0;
            }
            editText.setText(str);
            Editable editable = editText.getText();
            //设置新的光标所在位置
            Selection.setSelection(editable, selectionEnd >= maxLength ? maxLength : selectionEnd);
            //用于标记已经格式化完成
            needsReformat = false;
        }
    }
}
