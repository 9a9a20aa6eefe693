package app.ui;

import app.date.HolidayPrefs;
import app.date.Logger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.smartdday.MainActivity;
import com.tordaro.smartdday.R;
import com.tordaro.smartdday.models.Country;

import holiday.data.ApiClient;
import holiday.data.CountryRepository;
import holiday.data.HolidayApi;
import holiday.ui.HolidayAdapter;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
HolidayFragment는 선택된 국가와 연도의 국가 공휴일 정보를 가져와 화면에 표시하는 역할을 함.

- 사용자가 국가를 선택하면, 해당 국가의 공휴일 정보를 API로 요청
- 연도를 선택하면 해당 연도의 공휴일 정보를 가져옴
- 응답받은 데이터를 RecyclerView에 출력
- 선택된 국가는 HolidayPrefs에 저장
- RecyclerView는 세로 리스트 형태, 구분선 추가 포함

Retrofit 라이브러리를 활용하여 네트워크 요청을 구현
RecyclerView와 Adapter를 통해 공휴일 목록을 보여줌
선택된 국가는 HolidayPrefs를 통해 저장하고 불러옴
fetchHolidays 메서드에서 공휴일 요청부터 UI 업데이트까지 전체 흐름 관리
CountryRepository는 국가 정보를 관리
*/

//HolidayFragment 네트워크에 연결되어 있지 않으면 설정으로 이동버튼을 표시함.
public class HolidayFragment extends Fragment {
    private static final String TAG = "HolidayFragment";

    private RecyclerView recyclerView;
    /**
     * countryCode and year hold the current query. Each spinner listener updates one of them and
     * refetches with both. countryCode stays null until a saved code exists or the country
     * listener fires.
     */
    private String countryCode;
    private int year;
    // The request in flight, cancelled when a newer one starts so it can't overwrite the list.
    private Call<List<HolidayApi.Holiday>> holidayCall;

    //Progress UI 추가
    private ProgressBar progressBar;
    private TextView emptyView; // 빈 목록을 표시할 TextView

    private Spinner countrySpinner;
    private Spinner yearSpinner;

    // 로딩 표시/숨기기
    private void showLoadingIndicator(boolean isLoading) {
        Logger.logInfo(TAG, "DDAY", "showLoadingIndicator()");

        // Also called from network callbacks that can arrive after the fragment is removed or
        // before onCreateView has bound the views.
        if (isAdded() && progressBar != null) { // 프래그먼트가 추가된 상태인지 확인
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            if (isLoading) {
                emptyView.setVisibility(View.GONE);
                // INVISIBLE keeps the list's space in the layout while loading. When loading ends
                // the list is shown, and showEmptyView may hide it again right after.
                recyclerView.setVisibility(View.INVISIBLE);
            }
            else {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    // 빈 목록 메시지 표시
    private void showEmptyView(String message) {
        Logger.logInfo(TAG, "DDAY", "showEmptyView()");

        // Dropping the adapter removes the previous country/year rows, so none show behind the
        // message.
        recyclerView.setAdapter(null); // 초기화
        recyclerView.setVisibility(View.INVISIBLE);
        emptyView.setText(message);
        emptyView.setVisibility(View.VISIBLE);
    }

    // 네트워크 상태 확인 메서드
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            Network network = connectivityManager.getActiveNetwork();

            if (network != null) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

                // Counts only an active network with one of these four transports, and checks only
                // transport presence, not actual reachability. Any other transport counts as
                // unavailable.
                return capabilities != null &&
                        (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
            }
        }

        return false;
    }

    // 네트워크 연결 AlertDialog 표시
    private void showNetworkDialog() {
        // Not cancelable, so the only way out is the button that replaces this screen with
        // settings.
        new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.holiday_network_on))
                .setMessage(getString(R.string.holiday_network_needed))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.holiday_navigation_to_setting), ((dialog, which) -> navigateToSettings(dialog, which)))
                .show();
    }

    private void navigateToSettings(@SuppressWarnings("unused")DialogInterface dialog, @SuppressWarnings("unused") int which) {
        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        // commit() throws IllegalStateException if the activity state has already been saved.
        fragmentTransaction.replace(R.id.content_frame, new AppSettingsFragment(), "AppSettingsFragment");
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 네트워크 상태 확인
        if (!isNetworkAvailable()) {
            showNetworkDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_holiday, container, false);

        recyclerView = view.findViewById(R.id.rvHolidays);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        countrySpinner = view.findViewById(R.id.spinnerCountry);
        yearSpinner = view.findViewById(R.id.spinnerYear);

        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.emptyView);

        // Spinner 설정
        setupCountrySpinner();
        // Spinner calls onItemSelected for its initial selection once laid out, so these listeners
        // also issue a request with the starting values.
        setupYearSpinner();

        //저장된 국가 코드와 현재 연도를 이용해 API 호출
        countryCode = HolidayPrefs.getSelectedCountry(requireContext());
        year = Calendar.getInstance().get(Calendar.YEAR);

        if (countryCode != null) {
            fetchHolidays(countryCode, year);
        }

        setupRecyclerView();

        return view;
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
        );
        //구분선 추가
        dividerItemDecoration.setDrawable(new ColorDrawable(Color.parseColor("#DDDDDD")));
        // Each onCreateView builds a new RecyclerView, so the divider is added once per view.
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    //국가 선택 스피너 초기화
    private void setupCountrySpinner() {
        List<Country> countries = CountryRepository.getCountries();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        for (Country country : countries) {
            String countryName = country.getEnglishName();
            // Rows are added in the list's order, so a spinner position is also an index into
            // countries. A null name shows as "Unknown".
            adapter.add((country.getFlagEmoji() + "   " + (countryName != null ? countryName : "Unknown")));
        }
        countrySpinner.setAdapter(adapter);

        // 저장된 국가 코드, 없으면 기기 로케일의 국가
        String defaultCountryCode = HolidayPrefs.getSelectedCountry(requireContext());

        if (defaultCountryCode == null || defaultCountryCode.isEmpty()) {
            // A missing or empty saved code falls back to the locale's country code. If nothing
            // matches, position 0 is selected.
            defaultCountryCode = Locale.getDefault().getCountry();
        }

        int defaultPosition = 0;
        for (int i = 0; i < countries.size(); i++) {
            Country country = countries.get(i);
            if(country.getCountryCode().equals(defaultCountryCode)) {
                defaultPosition = i;
                break;
            }
        }

        //국가설정
        countrySpinner.setSelection(defaultPosition);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Depends on the adapter having been built in the same order as countries. The
                // choice is saved before fetching.
                Country selectedCountry = countries.get(position);
                countryCode = selectedCountry.getCountryCode();

                // 선택된 국가 코드 저장
                HolidayPrefs.setSelectedCountry(requireContext(), countryCode);

                // 새로운 국가와 연도로 공휴일 정보 가져오기
                fetchHolidays(countryCode, year);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // 연도 선택 스피너 초기화
    private void setupYearSpinner() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        // 연도 범위 설정 (-10년 ~ +10년)
        int startYear = currentYear - 10;
        // 21 years in total. For 2025 this is 2015–2035, and the default index is 2025 - 2015 =
        // 10.
        int endYear = currentYear + 10;

        ArrayAdapter<Integer> yearAdapter = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.simple_spinner_item,
                IntStream.rangeClosed(startYear, endYear).boxed().toArray(Integer[]::new)
        );

        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);

        // 기본 선택값 설정
        yearSpinner.setSelection(currentYear - startYear); // 기본 선택 연도

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                HolidayFragment.this.year = (Integer) parent.getItemAtPosition(position);

                // 국가와 새로운 연도로 공휴일 정보 가져오기
                fetchHolidays(countryCode, year);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // 아무것도 선택되지 않았을 때의 동작
            }
        });
    }

    // 데이터를 가져오고 RecyclerView에 표시하는 메서드
    private void fetchHolidays(String countryCode, int year) {
        Logger.logInfo(TAG, "DDAY", "fetchHolidays()");

        // The loader is hidden on every path: response, failure, or an exception while building
        // the call. A call cancelled by a newer one leaves it to the newer one.
        showLoadingIndicator(true); //progressbar shown

        try {
            HolidayApi apiService = ApiClient.getClient().create(HolidayApi.class);
            // enqueue is asynchronous; on Android, Retrofit delivers the callbacks on the main
            // thread.
            Call<List<HolidayApi.Holiday>> call = apiService.getHolidays(year, countryCode);
            if (holidayCall != null) holidayCall.cancel();
            holidayCall = call;
            call.enqueue(new Callback<List<HolidayApi.Holiday>>() {
                @Override
                public void onResponse(Call<List<HolidayApi.Holiday>> call, Response<List<HolidayApi.Holiday>> response) {
                    showLoadingIndicator(false); //progressbar hide

                    // Fragment가 아직 Attach되지 않았으면 UI 작업을 하지 않음
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        List<HolidayApi.Holiday> holidays = response.body();
                        // A null body and an empty list both show the not-found message.
                        if (holidays != null && !holidays.isEmpty()) {
                            recyclerView.setAdapter(new HolidayAdapter(holidays));
                            emptyView.setVisibility(View.GONE);
                        }
                        else {
                            showEmptyView(getString(R.string.holiday_not_found));
                        }
                    } else {
                        showEmptyView(getString(R.string.holiday_server_error));
                        Logger.logDebug(TAG, "DDAY", "서버 오류: " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<List<HolidayApi.Holiday>> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }
                    showLoadingIndicator(false); //progressbar hide
                    if (!isAdded()) {
                        return;
                    }

                    // Connectivity is checked again here so the message tells "offline" apart from
                    // other failures.
                    if (!isNetworkAvailable()) {
                        showEmptyView(getString(R.string.holiday_network_needed));
                    }
                    else {
                        showEmptyView(getString(R.string.holiday_could_not_find));
                    }

                    Logger.logDebug(TAG, "DDAY", t);
                }
            });
        }
        catch (Exception ex) {
            // Reached when building the client or the call throws, before any callback is
            // registered.
            showLoadingIndicator(false); //progressbar hide
            if (isAdded()) {
                showEmptyView(getString(R.string.network_could_not_connect));
            }
            Logger.logError(TAG, "DDAY", ex);
        }
    }

    //메뉴생성
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.holiday_menu_toolbar, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int itemId = menuItem.getItemId();

                if (itemId == R.id.holiday_menu_item_reload) {
                    //로컬 캐쉬파일 삭제
                    CountryRepository.clearCache(requireContext());
                    CountryRepository.fetch(requireContext());

                    // The no-argument Handler uses the calling thread's looper, which is the main
                    // thread in a menu callback.
                    android.os.Handler handler = new android.os.Handler();

                    // 프래그먼트를 다시 붙여 새로 고침 (detach must run before attach, or the view is kept)
                    Runnable runnable = () -> {
                        // The user may have left the screen within the second.
                        if (!isAdded()) {
                            return;
                        }
                        requireActivity().getSupportFragmentManager().beginTransaction()
                                .detach(HolidayFragment.this)
                                .commitNow();
                        requireActivity().getSupportFragmentManager().beginTransaction()
                                .attach(HolidayFragment.this)
                                .commit();
                    };

                    handler.postDelayed(runnable, 1000); // 1초 후 실행

                    return true;
                }

                return false;
            }
        };

        // Bound to the view lifecycle, so rebuilding the view via detach/attach doesn't stack
        // providers.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.logInfo(TAG, "DDAY", "onViewCreated()");

        super.onViewCreated(view, savedInstanceState);

        //툴바 메뉴 등록
        setupMenu();
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.logInfo(TAG, "DDAY", "onResume()");
        // Syncs the host's title (index 6) and nav item (1). If the host isn't MainActivity, the
        // cast fails and is only logged.
        try {
            ((MainActivity)requireContext()).selectTitleAt(6);
            ((MainActivity)requireContext()).checkNavigationItem(1);
        }
        catch(Exception e) {
            Logger.logError(TAG, "DDAY", e);
        }
    }
}
