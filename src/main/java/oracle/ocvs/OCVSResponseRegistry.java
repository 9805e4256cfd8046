package oracle.ocvs;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps response identifiers to their handlers. A new registry holds one of
 * each handler of the package; a caller may replace any of them.
 */
public class OCVSResponseRegistry
{
  private static final OCVSResponseRegistry INSTANCE = new OCVSResponseRegistry();

  private final Map<String, OCVSResponseHandler> _handlers = new LinkedHashMap<String, OCVSResponseHandler>();

  public OCVSResponseRegistry()
  {
    OCVSResponseHandler[] handlers = {
      new OCVSCheckedInHandler(), new OCVSNewEntryHandler(), new OCVSUpdatedHandler(), new OCVSCreatedHandler(),
      new OCVSMergedHandler(), new OCVSRemovedHandler(), new OCVSRemoveEntryHandler(), new OCVSCopyFileHandler(),
      new OCVSModTimeHandler(), new OCVSModuleExpnHandler(), new OCVSSetStaticDirHandler(),
      new OCVSClearStaticDirHandler(), new OCVSSetStickyHandler(), new OCVSClearStickyHandler(),
    };
    for (int i = 0; i < handlers.length; i++) {
      registerResponseHandler(handlers[i]);
    }
  }

  /** The registry that commands use unless they are given their own. */
  public static OCVSResponseRegistry getInstance()
  {
    return INSTANCE;
  }

  /** Registers the handler under its response identifier, replacing any handler there. */
  public void registerResponseHandler(OCVSResponseHandler handler)
  {
    _handlers.put(handler.getResponseId(), handler);
  }

  /** Returns the handler for the response, or <code>null</code> when there is none. */
  public OCVSResponseHandler lookupResponseHandler(String responseId)
  {
    return _handlers.get(responseId);
  }

  /** The identifiers of the handled responses, for the Valid-responses request. */
  Collection<String> getResponseIds()
  {
    return _handlers.keySet();
  }
}
