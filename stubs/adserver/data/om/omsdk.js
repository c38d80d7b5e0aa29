// Stand-in for the open-measurement service script: it keeps the calls the SDK's measurement
// library makes in the ad's web view, so the page can read them.
var omidBridge = (function () {
    var calls = [];
    function record(name) {
        return function (data) {
            calls.push({ method: name, data: data });
        };
    }
    return {
        calls: calls,
        startSession: record('startSession'),
        finishSession: record('finishSession'),
        loaded: record('loaded'),
        impressionOccurred: record('impressionOccurred'),
        start: record('start'),
        firstQuartile: record('firstQuartile'),
        midpoint: record('midpoint'),
        thirdQuartile: record('thirdQuartile'),
        complete: record('complete'),
        pause: record('pause'),
        resume: record('resume'),
        skipped: record('skipped'),
        adUserInteraction: record('adUserInteraction'),
        setState: record('setState'),
        setDeviceVolume: record('setDeviceVolume'),
        updateAdViewState: record('updateAdViewState')
    };
})();
