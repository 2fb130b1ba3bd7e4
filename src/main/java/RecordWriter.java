import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Writes data into a record of the record store.
 * Cannot be inherited.
 */
public final class RecordWriter
	extends DataOutputStream
{
	/**
	 * The id of the record to update.
	 */
	public int recordId;
	/**
	 * The full record contents.
	 */
	public byte[] recordData;
	/**
	 * The position in the record where the written data is placed.
	 */
	public int offset;
	/**
	 * The buffer receiving the written data.
	 */
	public ByteArrayOutputStream buffer;

	/**
	 * Creates the record writer.
	 *
	 * @param buffer ByteArrayOutputStream
	 * @param recordId int
	 * @param recordData byte[]
	 * @param offset int
	 */
	private RecordWriter(ByteArrayOutputStream buffer, int recordId, byte[] recordData, int offset)
	{
		super(buffer);
		this.buffer = buffer;
		this.recordId = recordId;
		this.recordData = recordData;
		this.offset = offset;
	}

	/**
	 * Opens the record.
	 *
	 * @param recordId int
	 * @param recordData byte[]
	 * @param offset int
	 * @return DataOutputStream
	 */
	public static final DataOutputStream open(int recordId, byte[] recordData, int offset)
	{
		// Written bytes are buffered until close, which merges them into the record.
		return new RecordWriter(new ByteArrayOutputStream(), recordId, recordData, offset);
	}

	/**
	 * Closes the record and commits changes to it.
	 *
	 */
	public final void close() throws IOException
	{
		try
		{
			byte[] currentValue = buffer.toByteArray();
			// The buffer is copied into the record at the given offset and then the whole record
			// is written back. It throws if the bytes do not fit in recordData.
			System.arraycopy(currentValue, 0, recordData, offset, currentValue.length);
			RecordStore store = RecordStore.openRecordStore("jms", false);
			try
			{
				// The store is always closed, even when the write fails.
				store.setRecord(recordId, recordData, 0, recordData.length);
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch (RecordStoreException ex)
		{
			// Record store errors are turned into IOException to match the stream interface.
			throw new IOException(ex.getMessage());
		}
	}
}
