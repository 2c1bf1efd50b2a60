package ch.tpg.android.templateactivities.dataOrError;

import java.util.ArrayList;
import java.util.List;

/**
 * This POJO is usually used to be a parent class of an object containing the loaded data or a message describing a
 * loading error.
 */
public class DataOrMessage {

	/**
	 * Default type for an object that carries data and no message. It stays this way until one of
	 * the setMessage* methods is called.
	 */
	private static final int TYPE_NOT_MESSAGE = -1;
	private static final int TYPE_INFO = 0;
	private static final int TYPE_WARNING = 1;
	private static final int TYPE_ERROR = 2;

	// message to display
	private String message;

	// the kind of message: info, warning or error
	private int type = TYPE_NOT_MESSAGE;

	public void setMessageInfo(final String messageInfo) {
		setMessage(messageInfo);
		setType(TYPE_INFO);
	}
	
	public void setMessageWarning(final String messageWarning) {
		setMessage(messageWarning);
		setType(TYPE_WARNING);
	}

	public void setMessageError(final String messageError) {
		setMessage(messageError);
		setType(TYPE_ERROR);
	}

	public static DataOrMessage createInfo(final String messageInfo) {
		final DataOrMessage doe = new DataOrMessage();
		doe.setMessageInfo(messageInfo);
		return doe;
	}

	/**
	 * This tests the message, not the type. A setter called with null changes the type (so isError
	 * can be true) while this still returns false.
	 */
	public boolean isMessage() {
		return message != null;
	}

	public boolean isError() {
		return type == TYPE_ERROR;
	}

	public boolean isInfo() {
		return type == TYPE_INFO;
	}
	
	public boolean isWarning() {
		return type == TYPE_WARNING;
	}

	private void setMessage(final String message) {
		this.message = message;
	}

	private void setType(final int isError) {
		this.type = isError;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Widens a list of a subtype into a new List<DataOrMessage>. The elements themselves are
	 * shared. A null input returns null, not an empty list.
	 */
	public static List<DataOrMessage> convert(List<? extends DataOrMessage> errorList) {
		if (errorList == null)
			return null;
		ArrayList<DataOrMessage> list = new ArrayList<DataOrMessage>(errorList.size());
		list.addAll(errorList);
		return list;
	}
}
