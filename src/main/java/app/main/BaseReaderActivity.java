/*
 * Builds the reader activity's session and services. onCreate creates the AudioController session
 * and a JsBridge, and after initialize it adds a WebBridge, an AudioService and a VerseTextCache.
 * Other helpers are built on first request and then cached: the AI manager chosen from the
 * session's provider settings, the assistant controller, and the AppContext that also serves as
 * the reader interface. The lazy getters read the session, so call them only after onCreate has
 * assigned it.
 */
package app.main;

import android.content.SharedPreferences;

import app.util.StringUtils;

import app.ui2.ActivityState;
import app.ui2.ApplicationServices;
import app.ui2.JsBridge;
import app.ui2.JsInterface;
import app.ui2.WebBridge;

import app.core.Presenter;
import app.reader2.AudioService;
import app.reader2.VerseTextCache;
import app.presenter.ReaderPresenter;
import app.assistant.AssistantController;
import app.model.AudioController;

import org.sil.app.android.scripture.ReaderJsInterfaceBuilder;
import org.sil.app.lib.common.ai.AIManager;
import org.sil.app.lib.common.ai.AIProvider;
import org.sil.app.lib.common.ai.anthropic.AnthropicManager;
import org.sil.app.lib.common.ai.gloo.GlooManager;
import org.sil.app.lib.common.ai.openai.OpenAIManager;

public class BaseReaderActivity extends ActivityState

{
  private AnthropicManager anthropicManager = null;
  private AssistantController assistantController = null;
  private AudioController bookSession = null;
  private AudioService audioService;
  private GlooManager glooManager = null;
  private JsBridge jsBridge = null;
  private OpenAIManager openAiManager = null;
  private AppContext readerHelper = null;
  private VerseTextCache verseTextCache = null;
  private WebBridge webBridge = null;

  /**
   * Built once, with the provider current at the first call. If the settings later return another
   * provider, this cached manager is not rebuilt, and the same holds for the Gloo and OpenAI
   * managers.
   */
  private AnthropicManager getAnthropicManager()
  {
    if (this.anthropicManager == null)
    {
      this.anthropicManager = new AnthropicManager(getBookSession().getSettings().getProvider());
    }
    return this.anthropicManager;
  }

  private GlooManager getGlooManager()
  {
    if (this.glooManager == null)
    {
      this.glooManager = new GlooManager(getBookSession().getSettings().getProvider());
    }
    return this.glooManager;
  }

  private OpenAIManager getOpenAiManager()
  {
    if (this.openAiManager == null)
    {
      this.openAiManager = new OpenAIManager(getBookSession().getSettings().getProvider());
      
      // The assistant user name is generated once and then kept in the preferences
      SharedPreferences preferences = getPreferences();
      // A missing key yields the default "", so it counts the same as an empty name. apply writes
      // the new name asynchronously, while the manager receives it at once below.
      String userName = preferences.getString("assistant-user", "");
      if (StringUtils.isEmpty(userName))
      {
        userName = this.openAiManager.generateRandomUserName();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("assistant-user", userName);
        editor.apply();
      }
      this.openAiManager.setUser(userName);
    }
    return this.openAiManager;
  }

  public AIManager getAiManager()
  {
    AIProvider provider = getBookSession().getSettings().getProvider();
    // A null provider, or any service other than GLOO or ANTHROPIC, falls through to the OpenAI
    // manager. For example, a provider whose service is GLOO returns the Gloo manager, and no
    // provider at all returns the OpenAI one.
    if (provider != null) {
      switch (provider.getProviderService()) {
        case GLOO: return getGlooManager();
        case ANTHROPIC: return getAnthropicManager();
      }
    }
    return getOpenAiManager();
  }

  public AudioService getAudioService() {
    return this.audioService;
  }

  public VerseTextCache getVerseTextCache() {
    return this.verseTextCache;
  }

  /**
   * Returns a new builder on every call; unlike the getters below, nothing is cached here.
   */
  public JsInterface createJsInterface()
  {
    return new ReaderJsInterfaceBuilder();
  }

  public AudioController getBookSession()
  {
    return this.bookSession;
  }

  public AssistantController getAssistantController()
  {
    if (this.assistantController == null) {
      // Receives whatever getBookSession returns at first use, so a call before onCreate caches a
      // controller built with a null session.
      this.assistantController = new AssistantController(this, getBookSession());
    }
    return this.assistantController;
  }

  public AppContext getReaderHelper()
  {
    if (this.readerHelper == null) {
      this.readerHelper = new AppContext(this);
    }
    return this.readerHelper;
  }

  @Override
  protected Presenter createPresenter()
  {
    // Reads the field directly, so a presenter created before onCreate assigns the session
    // receives null.
    return new ReaderPresenter(this, this.bookSession);
  }

  @Override
  public JsBridge getJsBridge()
  {
    return this.jsBridge;
  }

  @Override
  public ApplicationServices getReaderInterface()
  {
    // Returns the same lazily created AppContext as getReaderHelper, so both names share one
    // instance.
    return getReaderHelper();
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    
    // The session is created and registered before initialize(), so code reached from initialize
    // can use getBookSession. webBridge, audioService and verseTextCache are created afterwards, so they
    // are still null while initialize runs.
    this.bookSession = new AudioController(null);
    setBookSession(this.bookSession);


    // Assigned before initialize, so getJsBridge already returns it during initialization, unlike
    // getWebBridge.
    this.jsBridge = new JsBridge(this);

    initialize();

    this.webBridge = new WebBridge(null);
    this.audioService = new AudioService();
    this.verseTextCache = new VerseTextCache(this);
  }

  @Override
  public WebBridge getWebBridge()
  {
    return this.webBridge;
  }
}
