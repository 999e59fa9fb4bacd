/*
 * Converts messenger types to and from lowercase JSON strings. Reading maps any unrecognised
 * string to Unknown, and writing emits Unknown as JSON null, so Unknown never appears as a string
 * in output.
 */
package sakh.com.contacts;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class MessengerContactTypeAdapter extends TypeAdapter<MessengerContact.Type> {
    @Override
    public void write(JsonWriter out, MessengerContact.Type value) throws IOException {
        switch (value) {
            case Chat:
                out.value("chat");
                break;
            case Telegram:
                out.value("telegram");
                break;
            case WhatsApp:
                out.value("whatsapp");
                break;
            case Email:
                out.value("email");
                break;
            case Unknown:
                out.nullValue();
                break;
        }
    }

    @Override
    public MessengerContact.Type read(JsonReader in) throws IOException {
        // Reads the token as a string. For example, "viber" matches no case and falls through to
        // Unknown. Matching is case-sensitive, so "Telegram" also becomes Unknown.
        final String type = in.nextString();
        switch (type) {
            case "chat":
                return MessengerContact.Type.Chat;
            case "telegram":
                return MessengerContact.Type.Telegram;
            case "whatsapp":
                return MessengerContact.Type.WhatsApp;
            case "email":
                return MessengerContact.Type.Email;
        }
        return MessengerContact.Type.Unknown;
    }
}
